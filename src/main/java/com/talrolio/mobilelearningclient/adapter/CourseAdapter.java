/*
 * Binds CourseNewInfo entries to rows showing course name and teacher. Callers fill the public
 * courseNewInfos list; getCount, getItem and getView all index into it, and each item id is simply
 * its position.
 */
package com.talrolio.mobilelearningclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.CourseNewInfo;

import java.util.ArrayList;

public class CourseAdapter extends BaseAdapter {
	public ArrayList<CourseNewInfo> courseNewInfos = new ArrayList<CourseNewInfo>();

	Context context;
	/**
	 * Shared holder field, reassigned from the row's tag on every getView call.
	 */
	ViewHolder holder;
	
	public CourseAdapter(Context context) {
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
		return id;
	}

	//getView获取数据、加载视图
	@Override
	public View getView(int i, View v, ViewGroup parent) {
		// 初始视图
		if(v==null){
			v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.course_list_item,null);
			holder = new ViewHolder();
			holder.title = (TextView)v.findViewById(R.id.new_list_title);//课程名称
			holder.count = (TextView)v.findViewById(R.id.new_list_count);//主讲
			v.setTag(holder);
		}
		// Reading the tag covers both fresh and recycled rows, since a newly inflated row was
		// tagged just above.
		holder = (ViewHolder)v.getTag();
		holder.title.setText(courseNewInfos.get(i).CourseName);
		holder.count.setText("主讲："+courseNewInfos.get(i).Teacher);
		return v;
	}
	
	class ViewHolder{
		public TextView title;
		public TextView count;
	}
}
