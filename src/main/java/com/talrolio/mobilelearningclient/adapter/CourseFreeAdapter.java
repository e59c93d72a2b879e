/*
 * Binds CourseFreeInfo courseware entries to the courseware_list_item layout, showing title,
 * duration and screen type. Rows keep a ViewHolder in their tag so recycled views skip
 * findViewById. All data comes from the public courseNewInfos list that callers fill.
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

public class CourseFreeAdapter extends BaseAdapter {
	public ArrayList<CourseFreeInfo> courseNewInfos = new ArrayList<CourseFreeInfo>();

	Context context;
	ViewHolder holder;
	
	public CourseFreeAdapter(Context context) {
		this.context = context;
	}
	//getCount获取列表展示的数量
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
		// The id is the row position, so it shifts whenever items are inserted or removed ahead of
		// it.
		return id;
	}

	//getView获取数据、加载视图
	@Override
	public View getView(int i, View v, ViewGroup parent) {
		// 初始视图
		if(v==null){
			v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.courseware_list_item,null);
			holder = new ViewHolder();
			holder.title = (TextView)v.findViewById(R.id.new_list_title);//课件标题
			holder.teacher = (TextView)v.findViewById(R.id.new_list_teacher);//类型
			holder.count = (TextView)v.findViewById(R.id.new_list_count);//时长
			v.setTag(holder);
		}
		// The holder comes from the tag for both newly inflated and recycled rows.
		holder = (ViewHolder)v.getTag();
		holder.title.setText(courseNewInfos.get(i).CoursewareName);
		holder.count.setText("时长："+courseNewInfos.get(i).TimeLength);
		// IsBig picks the type label: true shows 大屏幕 and false shows 三分屏.
		holder.teacher.setText("类型："+(courseNewInfos.get(i).IsBig ?"大屏幕":"三分屏"));
		return v;
	}
	
	class ViewHolder{
		public TextView title;
		public TextView count;
		public TextView teacher;
		public ImageView image;
	}
}
