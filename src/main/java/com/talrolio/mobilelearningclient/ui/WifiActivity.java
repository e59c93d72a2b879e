/*
 * Builds a fixed list of three providers with codes 1 to 3 and hands it to ListViewAdapter. Before
 * showing the list it preselects the entry whose code matches the stored value, and the back
 * button closes the screen.
 */
package com.talrolio.mobilelearningclient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.adapter.ListViewAdapter;
import com.talrolio.mobilelearningclient.bean.WifiCompany;
import com.talrolio.mobilelearningclient.tools.SettingUtil;

import java.util.ArrayList;

/**
 * WIFI运营商选择. ListViewAdapter stores the checked provider's code under "WIFICompany"; the
 * stored provider is checked again when the screen opens.
 */
public class WifiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi3);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<WifiCompany> companies = new ArrayList<WifiCompany>();
		companies.add(new WifiCompany("中国移动", 1));
		companies.add(new WifiCompany("中国联通", 2));
		companies.add(new WifiCompany("中国电信", 3));
		ListViewAdapter adapter = new ListViewAdapter(this, R.layout.item_listview, companies);
		// With nothing stored the default 0 matches no provider, so selectedPosition keeps the
		// adapter's own initial value.
		int code = SettingUtil.readSettingInt("WIFICompany", 0);
		for (int i = 0; i < companies.size(); i++) {
			if (companies.get(i).getCode() == code) {
				// The three codes are distinct, so at most one position is set.
				adapter.selectedPosition = i;
			}
		}
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}
}
