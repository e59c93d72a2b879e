/*
 * Binds CourseNewInfo entries to rows with course name, teacher and a cover image fetched
 * asynchronously by Universal Image Loader. The image address is the ImageHost from
 * Global.getGlobalInfo() joined to the item's CourseImage. When that global info is null, the
 * image view is left as it was. The course_load drawable is shown while loading, for an empty
 * address and on failure.
 */
package com.talrolio.mobilelearningclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.AppStart;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.CourseNewInfo;
import com.talrolio.mobilelearningclient.tools.Global;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CourseNewAdapter extends BaseAdapter {
	public ArrayList<CourseNewInfo> courseNewInfos = new ArrayList<CourseNewInfo>();

	Context context;
	ViewHolder holder;

	/**
	 * The library's shared singleton, so its configuration and caches are shared across the app.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public CourseNewAdapter(Context context) {
		this.context = context;
		// Images are cached in memory and on disk. considerExifParams applies EXIF orientation,
		// and a corner radius of 0 leaves corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_load)
				.showImageForEmptyUri(R.drawable.course_load)
				.showImageOnFail(R.drawable.course_load).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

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
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.coursenew_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.new_list_title);// 课程名称
			holder.count = (TextView) v.findViewById(R.id.new_list_count);// 主讲
			holder.image = (ImageView) v.findViewById(R.id.image);
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();
		holder.title.setText(courseNewInfos.get(i).CourseName);
		holder.count.setText("主讲：" + courseNewInfos.get(i).Teacher);
		if (Global.getGlobalInfo() != null) {
			try {
				// The address is plain string concatenation, so any separator between host and
				// path must already be present in one of the two values.
				imageLoader.displayImage(Global.getGlobalInfo().ImageHost
						+ courseNewInfos.get(i).CourseImage, holder.image,
						options);
			} catch (IllegalStateException e) {
				// An IllegalStateException from displayImage leads to initializing the loader
				// through AppStart.initImageLoader and retrying once; a second exception is not
				// caught here.
				e.printStackTrace();
				AppStart.initImageLoader(context);
				imageLoader.displayImage(Global.getGlobalInfo().ImageHost
						+ courseNewInfos.get(i).CourseImage, holder.image,
						options);
			}
		}
		return v;
	}

	class ViewHolder {
		public TextView title;
		public TextView count;
		public ImageView image;
	}
}
