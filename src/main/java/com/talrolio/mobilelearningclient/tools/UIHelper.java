/*
 * Four distinct int constants, 1 to 4, that name list loading states; none of them uses zero.
 */
package com.talrolio.mobilelearningclient.tools;

public class UIHelper {
	// 加载更多
	public final static int LISTVIEW_DATA_MORE = 0x01;
	// 正在加载
	public final static int LISTVIEW_DATA_LOADING = 0x02;
	// 已经全部加载完毕
	public final static int LISTVIEW_DATA_FULL = 0x03;
	// 没有数据
	public final static int LISTVIEW_DATA_EMPTY = 0x04;

}
