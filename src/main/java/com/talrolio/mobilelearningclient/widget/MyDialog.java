/*
 * Shows a quiz question with tappable answer options and grades the choice when submitted. The
 * constructor builds the whole view at once. Each option row carries its QuestionItem as a tag, so
 * one shared click listener can toggle the item's check flag and highlight its title. On submit,
 * the checked ids are joined, compared with the stored answer, and posted with the classid and
 * contentid fields. The OnSubmitListener is then notified and the dialog closes.
 */
package com.talrolio.mobilelearningclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.QuestionInfo;
import com.talrolio.mobilelearningclient.bean.QuestionItem;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyDialog extends Dialog {

	QuestionInfo questionInfo;
	/**
	 * Title views of every option, kept so single-choice mode can reset all highlights.
	 */
	private ArrayList<TextView> titleList = new ArrayList<>();
	
	/**
	 * Caller must assign contentid and classid before submit, because they are sent unchanged in
	 * the post.
	 */
	public String contentid;
	public String classid;

	public MyDialog(Context context, QuestionInfo questionInfo) {
		super(context,R.style.my_dialog);
		this.questionInfo = questionInfo;
		setContentView();
	}

	public void setContentView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(R.layout.my_dialog, null);
		LinearLayout content = (LinearLayout) v
				.findViewById(R.id.contentView);
		TextView title = (TextView) v.findViewById(R.id.textView1);
		title.setText(questionInfo.Subject);
		for(QuestionItem item : questionInfo.Items)
		{
			View itemView = inflater.inflate(R.layout.dialog_item_layout, null);
			// The tag lets onClickListener find the QuestionItem behind a tapped row.
			itemView.setTag(item);
			itemView.setOnClickListener(onClickListener);
			TextView itemTitle = (TextView)itemView.findViewById(R.id.item_title);
			itemTitle.setText(item.Id);
			TextView itemText = (TextView)itemView.findViewById(R.id.item_text);
			itemText.setText(item.Content);
			
			titleList.add(itemTitle);
			
			content.addView(itemView);
		}
		
		Button btnSubmit = (Button)v.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StringBuffer sb = new StringBuffer();
				// Checked ids are joined with commas in item order; if A, B and C exist and A and
				// C are checked, sb is "A,C".
				for(QuestionItem item : questionInfo.Items)
				{
					if(item.check)
					{
						if(sb.length() != 0)
						{
							sb.append(",");
						}
						sb.append(item.Id);
					}
				}
				
				// With nothing checked the method returns early, so the dialog stays open and
				// nothing is posted.
				if(sb.length() == 0)
				{
					Global.showToast("请选择至少一项！");
					
					return;
				}
				
				// Check flags are cleared before grading, so the same QuestionInfo starts
				// unchecked if it is shown again.
				for(QuestionItem item : questionInfo.Items)
				{
					item.check = false;
				}
				
				String result = "0";
				// The match is an exact string comparison, so Answer must use the same order and
				// comma format as the ids built above.
				if(questionInfo.Answer.equals(sb.toString()))
				{
					Global.showToast("回答正确！");
					result = "1";
				}
				else
				{
					Global.showToast("回答错误，正确答案是：" + questionInfo.Answer);
				}
				
				// result is "1" for a correct answer and "0" otherwise.
				submitQuestion(sb.toString(), result);
				
				if(onSubmitListener != null)
				{
					onSubmitListener.onSubmit();
				}
				
				dismiss();
			}
		});
		
		super.setContentView(v);
	}
	
	public OnSubmitListener onSubmitListener;
	
	public interface OnSubmitListener
	{
		public void onSubmit();
	}
	
	private static final String single = "single";//单选题
	private static final String multi = "multi";//多选题
	
	/**
	 * Single-choice questions clear every flag and highlight and then select the tapped row; any
	 * other Type value makes each tap toggle one row.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QuestionItem item = (QuestionItem)v.getTag();
			
			TextView itemTitle = (TextView)v.findViewById(R.id.item_title);
			if(single.equals(questionInfo.Type))
			{
				for(QuestionItem i : questionInfo.Items)
				{
					i.check = false;
				}
				
				for(TextView title : titleList)
				{
					title.setBackgroundResource(R.drawable.dialog_item_bg_n);
				}
				
				item.check = true;
				itemTitle.setBackgroundResource(R.drawable.dialog_item_bg_p);
			}
			else
			{
				if(item.check)
				{
					item.check = false;
					itemTitle.setBackgroundResource(R.drawable.dialog_item_bg_n);
				}
				else
				{
					item.check = true;
					itemTitle.setBackgroundResource(R.drawable.dialog_item_bg_p);
				}
			}
		}
	};
	
	/**
	 * Builds the form fields from the logged-in user, the question and the two id fields, then
	 * posts them to TestURL; the success callback does nothing.
	 */
	void submitQuestion(String answer,String result)
	{
		Map<String, String> map = new HashMap<>();
		map.put("userid", "" + Global.getUserInfo().UserId);
		map.put("classid", classid);
		map.put("contentid", contentid);
		map.put("questionid", "" + questionInfo.QuestionId);
		map.put("answer", answer);
		map.put("result", result);
		
		NetUtil.postData(null, map, String.class, null, Global.getGlobalInfo().TestURL, new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
			}
		});
	}
	
}
