/*
 * Shows a grid of numbered cells, one per question in a list handed over in the launching intent,
 * and reports which cell the user picks. onCreate first reads the list, the current position and a
 * commit flag from the intent extras and builds the adapter, then attaches the listeners. The
 * adapter reads grid_view_position and isCommit from the enclosing activity to choose each cell's
 * background. Tapping a cell ends with RESULT_OK and its 1-based number under
 * "RETURN_PROGRESS_POSITION". The header button ends with RESULT_CANCELED and the current position
 * plus one, and the back key ends with RESULT_CANCELED and no extra.
 */
package com.talrolio.mobilelearningclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.ExamQuestion;

import java.util.ArrayList;

public class QuestionIndexActivity extends Activity {

	private GridView gridview;

	private ExamAdapter adapter;

	private ArrayList<ExamQuestion> examList = null;

	private int grid_view_position = 0;

	private boolean isCommit = false;

	private ImageView btn_head_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// bindWidget must run first, because bindWidgetEvent attaches listeners to views that
		// bindWidget looks up.
		bindWidget();
		bindWidgetEvent();

	}

	public void bindWidget() {
		setContentView(R.layout.activity_question_pager_progress_select);

		Intent intent = getIntent();

		// The caller must supply this extra; getCount and onDestroy use the list without a null
		// check.
		examList = (ArrayList<ExamQuestion>) intent
				.getSerializableExtra("QUESTION_EXAM_LIST");

		// With the default of 0, the first cell is highlighted and the header button returns 1.
		grid_view_position = intent.getIntExtra("GRID_VIEW_POSITION", 0);

		isCommit = intent.getBooleanExtra("IS_COMMIT", false);

		btn_head_right = (ImageView) this.findViewById(R.id.btn_head_right);

		gridview = (GridView) this.findViewById(R.id.question_gridview);

		adapter = new ExamAdapter(this, examList);
		gridview.setAdapter(adapter);

		// Scrolls the grid so that the current question's cell is visible when the screen opens.
		gridview.setSelection(grid_view_position);

	}

	public class ExamAdapter extends BaseAdapter {

		Context mcontext = null;
		/**
		 * This empty list is only a placeholder, since the constructor replaces it with the list
		 * it is given.
		 */
		ArrayList<ExamQuestion> mList = new ArrayList<ExamQuestion>();

		public ExamAdapter(Context context,
							ArrayList<ExamQuestion> list) {
			mcontext = context;
			mList = list;
		}

		@Override
		public int getCount() {

			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated with its holder stored as the view tag, and a recycled cell
			// reuses that holder. Both branches set the label and the background every time, so a
			// reused view never keeps the state of the cell it showed before.
			ExamQuestion eq = mList.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater
						.from(mcontext)
						.inflate(
								R.layout.layout_question_pager_progress_gridview_item,
								null);
				holder.tvLabel = (TextView) convertView
						.findViewById(R.id.tvLabel);
				convertView.setTag(holder);

				// The label is 1-based and evaluated left to right: position 4 gives 4 + 1 = 5,
				// then the string "5".
				holder.tvLabel.setText(position + 1 + "");

				// An unanswered cell gets one background if it is the current position and another
				// if it is not. An answered cell gets the correct-style background only when the
				// answer is correct and isCommit is set. For example, a correct answer with
				// isCommit false uses the same background as a wrong one.
				if (!eq.getDone()) {

					if (grid_view_position != position) {
						holder.tvLabel.setBackgroundResource(R.drawable.answer_wx_r);
					} else {
						holder.tvLabel
								.setBackgroundResource(R.drawable.answer_wx_r_default);
					}

				} else {
					if (eq.getCorrect() && isCommit) {
						holder.tvLabel
								.setBackgroundResource(R.drawable.answer_zq_r_defalut);
					} else {
						holder.tvLabel
								.setBackgroundResource(R.drawable.answer_cw_r_default);
					}
				}

			} else {
				holder = (ViewHolder) convertView.getTag();

				holder.tvLabel.setText(position + 1 + "");

				if (!eq.getDone()) {

					if (grid_view_position != position) {
						holder.tvLabel.setBackgroundResource(R.drawable.answer_wx_r);
					} else {
						holder.tvLabel
								.setBackgroundResource(R.drawable.answer_wx_r_default);
					}

				} else {
					if (eq.getCorrect() && isCommit) {
						holder.tvLabel
								.setBackgroundResource(R.drawable.answer_zq_r_defalut);
					} else {
						holder.tvLabel
								.setBackgroundResource(R.drawable.answer_cw_r_default);
					}
				}
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView tvLabel;
		}
	}

	public void bindWidgetEvent() {
		btn_head_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Cancelling through the header hands back the unchanged position in 1-based form.
				intent.putExtra("RETURN_PROGRESS_POSITION",
						grid_view_position + 1);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// The tapped cell's index is converted to 1-based, so the third cell (position 2)
				// returns 3.
				intent.putExtra("RETURN_PROGRESS_POSITION", position + 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	public void onDestroy() {
		adapter = null;
		examList.clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Checking for a repeat count of 0 means that holding the key down triggers this only
		// once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
