/*
 * Binds CourseFreeInfo courseware entries to rows with title, duration, screen type and an icon
 * that reflects each item's isPlaying flag. Callers set the public list and the isNewCourse flag,
 * and changes appear after notifyDataSetChanged rebinds the rows.
 */
package com.talrolio.mobilelearningclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.CourseFreeInfo;

import java.util.ArrayList;

public class CourseWareAdapter extends BaseAdapter {
	public ArrayList<CourseFreeInfo> courseNewInfos = new ArrayList<CourseFreeInfo>();
	/**
	 * When true, getView sets each row's icon to GONE. The icon drawable is still updated below
	 * but is not shown, and nothing here sets it back to VISIBLE.
	 */
	public boolean isNewCourse = false;

	Context context;
	ViewHolder holder;

	public CourseWareAdapter(Context context) {
		this.context = context;
	}

	// getCount获取列表展示的数量
	@Override
	public int getCount() {
		return courseNewInfos.size();
	}

	@Override
	public Object getItem(int item) {
		return courseNewInfos.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	// getView获取数据、加载视图
	@Override
	public View getView(int i, View v, ViewGroup parent) {
		// 初始视图
		if (v == null) {
			v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.courseware_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.new_list_title);// 课件标题
			holder.teacher = (TextView) v.findViewById(R.id.new_list_teacher);// 类型
			holder.count = (TextView) v.findViewById(R.id.new_list_count);// 时长
			holder.image = (ImageView) v.findViewById(R.id.image);// 图片
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();
		if (isNewCourse) {
			holder.image.setVisibility(View.GONE);
		}
		holder.title.setText(courseNewInfos.get(i).CoursewareName);
		holder.count.setText("时长：" + courseNewInfos.get(i).TimeLength);
		holder.teacher.setText("类型："
				+ (courseNewInfos.get(i).IsBig ? "大屏幕" : "三分屏"));
		// The icon is chosen on every bind, pause while playing and play otherwise, so flipping
		// isPlaying and notifying redraws the right icon on recycled rows too.
		if (courseNewInfos.get(i).isPlaying) {
			holder.image.setImageResource(R.drawable.play_list_pause);
		} else {
			holder.image.setImageResource(R.drawable.play_list);
		}
		return v;
	}

	class ViewHolder {
		public TextView title;
		public TextView count;
		public TextView teacher;
		public ImageView image;
	}
}
