/*
 * Binds NewsInfo items to rows with title, view count and publish date. Rows keep a ViewHolder in
 * their tag, and data comes from the public newsInfosList that callers fill.
 */
package com.talrolio.mobilelearningclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.NewsInfo;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
	public ArrayList<NewsInfo> newsInfosList = new ArrayList<NewsInfo>();

	Context context;
	/**
	 * Shared holder field, reassigned from the row's tag on each getView call.
	 */
	ViewHolder holder;
	
	public NewsAdapter(Context context) {
		this.context = context;
	}
	//getCount获取列表展示的数量
	@Override
	public int getCount() {
		return newsInfosList.size();
	}

	@Override
	public Object getItem(int item) {
		return newsInfosList.get(item);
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
			v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_list_item,null);
			holder = new ViewHolder();
			holder.title = (TextView)v.findViewById(R.id.new_list_title);//新闻标题
			holder.count = (TextView)v.findViewById(R.id.new_list_count);//人气
			holder.time = (TextView)v.findViewById(R.id.new_list_time);//发布时间
			v.setTag(holder);
		}
		holder = (ViewHolder)v.getTag();
		holder.title.setText(newsInfosList.get(i).Title);
		holder.count.setText("人气："+newsInfosList.get(i).ViewCount);
		// Keeps the first ten characters of PublishTime, the length of a yyyy-MM-dd prefix. A null
		// value shows empty text, and a non-null value shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		holder.time.setText(newsInfosList.get(i).PublishTime == null ? "" : newsInfosList.get(i).PublishTime.substring(0,10));
		
		return v;
	}
	
	class ViewHolder{
		public TextView title;
		public TextView count;
		public TextView time;
	}
}
