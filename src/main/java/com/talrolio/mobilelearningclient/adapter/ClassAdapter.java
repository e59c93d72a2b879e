/*
 * Binds ClassInfo records to rows showing course name, required hours, studied time and date
 * range, plus a practice-exam button and a formal-exam button. Callers fill the public infosList
 * directly, and changes appear only after notifyDataSetChanged. The exam buttons show only once
 * studied time is positive, the formal label counts the remaining attempts, and title colour and
 * formal-button state depend on Global.APP_TYPE. A click on either button first checks the attempt
 * limit, then starts TestGuideActivity with the class id, the class name and a mode of sim or
 * real.
 */
package com.talrolio.mobilelearningclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.ClassInfo;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.ui.TestGuideActivity;
import com.talrolio.mobilelearningclient.widget.CustomToast;

import java.util.ArrayList;

public class ClassAdapter extends BaseAdapter {
	public ArrayList<ClassInfo> infosList = new ArrayList<ClassInfo>();
	Context context;
	/**
	 * A single holder field is overwritten from the row's tag on every getView call, so it carries
	 * no state from one row to the next.
	 */
	ViewHolder holder;

	public ClassAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return infosList.size();
	}

	public Object getItem(int item) {
		return infosList.get(item);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(final int i, View v, ViewGroup parent) {
		if (v == null) {
			v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.classlist_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.new_list_title);
			holder.count = (TextView) v.findViewById(R.id.count_time);// 课程时长
			holder.time = (TextView) v.findViewById(R.id.new_list_time);// 已学
			holder.date = (TextView) v.findViewById(R.id.new_list_count);// 日期
			holder.btnSim = (Button) v.findViewById(R.id.sim);// 模拟考试
			holder.btnReal = (Button) v.findViewById(R.id.real);// 正式考试
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();
		// SumTime must be a numeric string here because it is parsed with Double.parseDouble just
		// below; any other value throws NumberFormatException.
		ClassInfo cl = infosList.get(i);

		// 已有学习时长才显示考试按钮
		if(Double.parseDouble(cl.SumTime) > 0){
			holder.btnSim.setVisibility(View.VISIBLE);
			holder.btnReal.setVisibility(View.VISIBLE);
		}else{
			holder.btnSim.setVisibility(View.INVISIBLE);
			holder.btnReal.setVisibility(View.INVISIBLE);
		}

		// 剩余正式考试次数
		if (cl.CompletedCount >= cl.MaxCount) {
			// Clamps the remaining count at 0 when CompletedCount reaches or passes MaxCount;
			// otherwise, for example with MaxCount 3 and CompletedCount 1, the label reads
			// 正式考试(2).
			holder.btnReal.setText("正式考试(0)");
		} else {
			holder.btnReal.setText("正式考试(" + Integer.toString(cl.MaxCount - cl.CompletedCount) + ")");
		}

		// 课程名称
		holder.title.setText(infosList.get(i).ClassName);
		// 课程时长
		holder.count.setText("课时：" + infosList.get(i).TimeNeeded);
		// 已学
		holder.time.setText("已学："+ infosList.get(i).SumTime);
		// 日期
		holder.date.setText("日期：" + infosList.get(i).BeginTime + "—"+ infosList.get(i).EndTime);

		// For APP_TYPE 1, completion is judged numerically: SumTime 12 against TimeNeeded 10 gives
		// a green title and an enabled formal button, while 8 against 10 gives a red title and a
		// disabled one. Other app types treat only the exact text 100% as complete.
		if (Global.APP_TYPE.equals("1")){
			if (Double.parseDouble(infosList.get(i).SumTime) >= Double.parseDouble(infosList.get(i).TimeNeeded)){
				holder.title.setTextColor(0xff407434);
				holder.btnReal.setBackgroundResource(R.drawable.button_qd_default);
				holder.btnReal.setEnabled(true);
			}
			else{
				holder.title.setTextColor(0xffba2835);
				holder.btnReal.setBackgroundResource(R.drawable.bottom_previous_bj_focused);
				holder.btnReal.setEnabled(false);
			}
		}
		else{
			if ("100%".equals(infosList.get(i).SumTime)) {
				holder.title.setTextColor(0xff407434);
				holder.btnReal.setEnabled(true);
			} else {
				holder.title.setTextColor(0xffba2835);
			}
		}

		// Listeners are reattached on every bind and capture position i, and they re-read the item
		// when clicked. Both buttons are blocked once CompletedCount reaches MaxCount.
		holder.btnSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					ClassInfo cl = infosList.get(i);
					if (cl.CompletedCount >= cl.MaxCount) {
						CustomToast.getInstance(context).showToast("考试次数超限！");
					} else {
                        Intent testIntent = new Intent(context, TestGuideActivity.class);
                        testIntent.putExtra("id", infosList.get(i).ClassId);
                        testIntent.putExtra("classname", infosList.get(i).ClassName);
                        testIntent.putExtra("mode", "sim");
                        context.startActivity(testIntent);
                    }
			}
		});

		holder.btnReal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassInfo cl = infosList.get(i);
				if (cl.CompletedCount >= cl.MaxCount) {
					CustomToast.getInstance(context).showToast("考试次数超限！");
				} else {
					Intent testIntent = new Intent(context, TestGuideActivity.class);
					testIntent.putExtra("id", infosList.get(i).ClassId);
					testIntent.putExtra("classname", infosList.get(i).ClassName);
					testIntent.putExtra("mode", "real");
					context.startActivity(testIntent);
				}
			}
		});

		return v;
	}

	class ViewHolder {
		public TextView title;
		public TextView count;
		public TextView time;
		public TextView date;
		public Button btnSim;
		public Button btnReal;
	}
}
