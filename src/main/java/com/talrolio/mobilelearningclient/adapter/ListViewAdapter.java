/*
 * Shows WifiCompany entries as a single-choice checkbox list and saves the chosen company's code
 * through SettingUtil. A checkbox click updates selectedPosition and every company's default flag,
 * then notifyDataSetChanged rebinds the rows. On rebind, the row at selectedPosition is checked
 * and its code is written under WIFICompany, while other rows show their own default flag.
 */
package com.talrolio.mobilelearningclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.WifiCompany;
import com.talrolio.mobilelearningclient.tools.SettingUtil;

import java.util.List;

public class ListViewAdapter extends ArrayAdapter<WifiCompany> {
	/**
	 * -1 means no row is selected, since it matches no real position.
	 */
	public int selectedPosition = -1;// 默认复选框初始状态
	public boolean bInit = true;
	private List<WifiCompany> companies;
	private Activity activity;

	public ListViewAdapter(Activity context, int textViewResourceId,
			List<WifiCompany> objects) {
		super(context, textViewResourceId, objects);
		activity = context;
		companies = objects;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview, parent,
					false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.checkBox.setTag(position); // 设置CheckBox的Tag为position,表示绑定CheckBox到此行（选中第几个）
		viewHolder.name.setText(getItem(position).getName());
		
		SettingUtil.readSettingInt("WIFICompany", 0);
		if (position == selectedPosition) {
			viewHolder.checkBox.setChecked(true);
			// The write runs in getView, so it repeats whenever the selected row is bound, such as
			// on scroll, and not just on the click.
			SettingUtil.writeSettingInt("WIFICompany", companies.get(position).getCode());
		} else {
			viewHolder.checkBox.setChecked(false);
			viewHolder.checkBox.setChecked(companies.get(position).getDefault());//item中复选框是否默认为选中
		}
		// 监听chechBox并根据原来的状态来设置相反的状态
		viewHolder.checkBox.setOnClickListener(onStateChangedListener(
				viewHolder.checkBox, position));
		return convertView;
	}

	/**
	 * A CheckBox toggles its own state before onClick runs, so isChecked gives the new state.
	 * Clearing every flag before setting one leaves at most one default: checking row 2 after row
	 * 0 leaves only row 2 flagged. Unchecking clears all flags and resets selectedPosition to -1.
	 */
	private View.OnClickListener onStateChangedListener(final CheckBox checkBox,
			 final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (checkBox.isChecked()) {
					selectedPosition = position;
					for (WifiCompany p : companies) {
						p.setDefault(false);
					}
					companies.get(position).setDefault(true);
				} else {
					selectedPosition = -1;
					for (WifiCompany p : companies) {
						p.setDefault(false);
					}
					companies.get(position).setDefault(false);
				}
				notifyDataSetChanged();
			}
		};
	}

	private static class ViewHolder {
		private CheckBox checkBox;
		private TextView name;

		public ViewHolder(View v) {
			checkBox = (CheckBox) v.findViewById(R.id.check);
			name = (TextView) v.findViewById(R.id.name);
		}
	}
}
