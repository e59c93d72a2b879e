/*
 * Provides the settings screen: a Wi-Fi toggle plus rows for update check, cache clearing, about,
 * a Wi-Fi screen and logout. initViews sets the header, binds the toggle to the persisted
 * WIFI_CHECK flag and sends all five rows to one shared listener that branches on view id.
 * checkUpdate fetches version info, compares it with the installed versionName, and then shows
 * either a toast or an upgrade dialog. Logout only finishes with RESULT_OK, so the launching
 * activity decides what follows.
 */
package com.talrolio.mobilelearningclient.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.VersionInfo;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.tools.SettingUtil;
import com.talrolio.mobilelearningclient.widget.SwitchButton;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;

import java.io.File;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}

	void initViews() {
		((TextView) findViewById(R.id.main_head_title)).setText("设置");

		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SwitchButton wifi_switch = (SwitchButton) findViewById(R.id.wifi_check_switch);
		// The saved value (default false) is applied before the listener is attached, so setting
		// the initial state never writes it back. After that, every toggle is saved immediately.
		wifi_switch.setChecked(SettingUtil.readSettingBoolean(SettingUtil.WIFI_CHECK,
				false));
		wifi_switch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SettingUtil.writeSettingBoolean(SettingUtil.WIFI_CHECK,
								isChecked);
					}
				});

		findViewById(R.id.update_layout).setOnClickListener(onClickListener);
		findViewById(R.id.clear_layout).setOnClickListener(onClickListener);
		findViewById(R.id.about_layout).setOnClickListener(onClickListener);
		findViewById(R.id.login_out_layout).setOnClickListener(onClickListener);
		findViewById(R.id.wif_layout).setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.update_layout:// 检查更新
				checkUpdate();
				break;
			case R.id.wif_layout:
				Intent intent = new Intent(SettingActivity.this,WifiActivity.class);
				startActivity(intent);
				break;
			case R.id.clear_layout:// 清除缓存
				clearCache();
				break;
			case R.id.about_layout:// 关于
				Intent intent2 = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent2);
				break;
			case R.id.login_out_layout:// 注销
				// No session state is touched here; the caller reacts to RESULT_OK.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The response is deserialized into VersionInfo by NetUtil before it reaches onSuccess, so the
	 * cast below relies on that class argument.
	 */
	void checkUpdate() {
		NetUtil.getData(null, VersionInfo.class, null,
				NetUtil.buildUrl(NetUtil.GetVersion),
				new OnJsonSuccessReturnListener() {

					@Override
					public void onSuccess(Object objDeserialized) {

						VersionInfo vi = (VersionInfo) objDeserialized;

						String versionName = getVersionName();

						// This is an exact string match, so any difference shows the dialog,
						// including a server version lower than the installed one. For example,
						// installed "1.2" against server "1.2" gives the toast, while "1.3" gives
						// the dialog.
						if (vi.Version.equals(versionName)) {
							Global.showToast("已经是最新版本!");
						} else {
							showDialog(vi);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * The builder is kept and reused across calls, and each showDialog sets the title, message and
	 * confirm button again.
	 */
	AlertDialog.Builder builder;

	private void showDialog(final VersionInfo vi) {

		if (builder == null) {
			builder = new AlertDialog.Builder(SettingActivity.this);
		}
		builder.setTitle("确定升级至新版本？");
		// Back and outside taps cannot dismiss the dialog, so a forced update leaves only the
		// confirm button.
		builder.setCancelable(false);
		builder.setMessage(vi.Memo);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The download address comes from Global's info, not from the VersionInfo returned
				// by the check.
				Uri uri = Uri.parse(Global.getGlobalInfo().AndroidDown);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		// A cancel button is added only when the update is not marked as forced.
		if (!vi.IsForce) {
			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.show();
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	private String getVersionName() {
		PackageManager pm = getPackageManager();
		String versionName = null;
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Only the contents of mbo_buffer in external storage are removed. The success toast is shown
	 * whether or not the folder exists or the deletions succeed.
	 */
	void clearCache() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/mbo_buffer";
		File file = new File(path);
		if (file.exists()) {
			deleteAllFiles(file);
		}
		Global.showToast("删除缓存成功！");
	}

	/*
	 * 自定义的文件删除方法
	 * 本方法将指定路径下面的文件全部删除。
	 */
	private void deleteAllFiles(File root) {
		// Contents are deleted depth-first, emptying each subfolder before it is deleted, because
		// File.delete fails on a non-empty directory. The root passed in is emptied but not
		// deleted, and a null listing (not a directory, or unreadable) stops the recursion.
		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						// For a plain file, listFiles returns null, so this call deletes nothing
						// before the file itself is removed.
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

}
