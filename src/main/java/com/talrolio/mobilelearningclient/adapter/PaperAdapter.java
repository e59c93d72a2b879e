/*
 * Shows a list of exam questions one per page in an Android ViewPager and writes the user's
 * choices back into each ExamQuestion. instantiateItem inflates a page, getView gathers its child
 * views into an ExamHolder, and setView fills in text and option visibility by question type and
 * attaches listeners. Each checkbox change or answer-button press runs getAnswer to rebuild the
 * answer string, then stores it with a done flag on the question. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged rebuilds all pages, and setView restores ticks from
 * the stored answer. The adapter relies on its Context being the hosting TestActivity, whose
 * isPaperCommit flag and nextPage method it uses.
 */
package com.talrolio.mobilelearningclient.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.ExamQuestion;
import com.talrolio.mobilelearningclient.ui.TestActivity;
import com.talrolio.mobilelearningclient.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Context given to the constructor must be a TestActivity, since setView and the answer button
 * cast it to that type. A different Context fails with a ClassCastException while a page is being
 * built.
 */
public class PaperAdapter extends PagerAdapter {
    /**
     * Holds the adapter's own question list, which starts empty and is never replaced. This means
     * getCount's null branch cannot be reached through the shown code.
     */
    private ArrayList<ExamQuestion> examlist = new ArrayList<>();
    private Context mContext;

    /**
     * Copies the caller's elements into examlist rather than keeping the caller's list object. A
     * null list leaves the adapter with zero pages instead of failing.
     */
    public PaperAdapter(Context context, List<ExamQuestion> list) {
        mContext = context;
        if (list != null) {
            examlist.addAll(list);
        }
    }

    /**
     * Returns the live internal list rather than a copy. Callers can read back each question's
     * userAnswer and done flag, and any edit they make changes the pages the adapter shows.
     */
    public ArrayList<ExamQuestion> getExamlist() {
        return examlist;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so a page matches its
        // key only by identity.
        return view == object;
    }

    @Override
    public int getCount() {
        return examlist != null ? examlist.size() : 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Together with getItemPosition returning POSITION_NONE, this call makes the ViewPager
        // drop and re-create every page. Each page is then rebuilt through setView using the
        // current question state.
        super.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view that instantiateItem added, so removing it from the
        // container undoes that addView.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Stays null if the question at this position is null, so no view is added for that
        // position.
        View view = null;
        Log.d("ExamPaperAdapter", "instaniateItem");
        // Throws IndexOutOfBoundsException if position is outside 0..getCount()-1.
        ExamQuestion q = examlist.get(position);
        if (q != null) {
            // Inflated with no parent, then attached by hand below; a fresh view and holder are
            // made for each page.
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_question, null);
            ExamHolder holder = getView(view);
            if (q != null) {
                setView(q, holder, position);
            }
            // The page has to be added to the container here because the ViewPager does not attach
            // it itself.
            container.addView(view);
        }
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so a data change forces all pages to be destroyed and
        // instantiated again. Without this, pages already built would keep stale answers and
        // answer visibility.
        return POSITION_NONE;
    }

    /**
     * 为子桩赋值和监听事件
     *
     * @param question
     * @param holder
     * @param position
     */
    private void setView(final ExamQuestion question, final ExamHolder holder, Integer position) {
        // Puts a full-width space in front of the subject as an indent.
        holder.tmView.setText("　"+question.getSubject());
        // Resets A and B to their unselected images on every build. Ticks restored at the end of
        // setView then switch them to the selected image through the listener.
        holder.aImageView.setBackgroundResource(R.drawable.a_an);
        holder.bImageView.setBackgroundResource(R.drawable.b);
        // Options are read by index, so types "1" and "3" need at least two items, or get(0) and
        // get(1) throw.
        int count = question.getItems().size();
        switch (question.getType()) {
            case "1":
                holder.markView.setImageResource(R.drawable.dan_0);
                holder.aView.setText(question.getItems().get(0).getContent());
                holder.bView.setText(question.getItems().get(1).getContent());
                // For type "1", the item count sets how many of C, D and E are shown. For example,
                // 3 items fill C and hide D and E.
                if (count==2){
                    holder.eView.setVisibility(View.INVISIBLE);
                    holder.eImageView.setVisibility(View.INVISIBLE);
                    holder.dView.setVisibility(View.INVISIBLE);
                    holder.dImageView.setVisibility(View.INVISIBLE);
                    holder.cView.setVisibility(View.INVISIBLE);
                    holder.cImageView.setVisibility(View.INVISIBLE);
                }else if (count==3){
                    holder.cView.setText(question.getItems().get(2).getContent());
                    holder.cView.setVisibility(View.VISIBLE);
                    holder.cImageView.setBackgroundResource(R.drawable.c);
                    holder.eView.setVisibility(View.INVISIBLE);
                    holder.eImageView.setVisibility(View.INVISIBLE);
                    holder.dView.setVisibility(View.INVISIBLE);
                    holder.dImageView.setVisibility(View.INVISIBLE);
                }else if (count==4){
                    holder.cView.setText(question.getItems().get(2).getContent());
                    holder.cView.setVisibility(View.VISIBLE);
                    holder.cImageView.setBackgroundResource(R.drawable.c);
                    holder.dView.setText(question.getItems().get(3).getContent());
                    holder.dView.setVisibility(View.VISIBLE);
                    holder.dImageView.setBackgroundResource(R.drawable.d);
                    holder.eView.setVisibility(View.INVISIBLE);
                    holder.eImageView.setVisibility(View.INVISIBLE);
                }else if (count==5){
                    holder.cView.setText(question.getItems().get(2).getContent());
                    holder.cView.setVisibility(View.VISIBLE);
                    holder.cImageView.setBackgroundResource(R.drawable.c);
                    holder.dView.setText(question.getItems().get(3).getContent());
                    holder.dView.setVisibility(View.VISIBLE);
                    holder.dImageView.setBackgroundResource(R.drawable.d);
                    holder.eView.setText(question.getItems().get(4).getContent());
                    holder.eView.setVisibility(View.VISIBLE);
                    holder.eImageView.setBackgroundResource(R.drawable.e);
                }
                break;
            // Type "3" also handles 2 to 6 items, but only five option rows exist, so a sixth item
            // has nowhere to be shown.
            case "3":
                holder.markView.setImageResource(R.drawable.duo_0);
                holder.aView.setText(question.getItems().get(0).getContent());
                holder.bView.setText(question.getItems().get(1).getContent());
                if (count==2){
                    holder.cView.setVisibility(View.INVISIBLE);
                    holder.cImageView.setVisibility(View.INVISIBLE);
                    holder.dView.setVisibility(View.INVISIBLE);
                    holder.dImageView.setVisibility(View.INVISIBLE);
                    holder.eView.setVisibility(View.INVISIBLE);
                    holder.eImageView.setVisibility(View.INVISIBLE);
                }else if (count==3){
                    holder.cView.setText(question.getItems().get(2).getContent());
                    holder.cView.setVisibility(View.VISIBLE);
                    holder.cImageView.setVisibility(View.VISIBLE);
                    holder.cImageView.setBackgroundResource(R.drawable.c);
                    holder.dView.setVisibility(View.INVISIBLE);
                    holder.dImageView.setVisibility(View.INVISIBLE);
                    holder.eView.setVisibility(View.INVISIBLE);
                    holder.eImageView.setVisibility(View.INVISIBLE);
                }else if (count==4){
                    Log.d("QUESTION",question.getItems().get(2).getContent()+question.getItems().size());
                    holder.cView.setText(question.getItems().get(2).getContent());
                    holder.cView.setVisibility(View.VISIBLE);
                    holder.cImageView.setBackgroundResource(R.drawable.c);
                    holder.dView.setText(question.getItems().get(3).getContent());
                    holder.dView.setVisibility(View.VISIBLE);
                    holder.dImageView.setVisibility(View.VISIBLE);
                    holder.dImageView.setBackgroundResource(R.drawable.d);
                    holder.eView.setVisibility(View.INVISIBLE);
                    holder.eImageView.setVisibility(View.INVISIBLE);
                }else if (count==5){
                    holder.cView.setText(question.getItems().get(2).getContent());
                    holder.cView.setVisibility(View.VISIBLE);
                    holder.cImageView.setBackgroundResource(R.drawable.c);
                    holder.dView.setText(question.getItems().get(3).getContent());
                    holder.dView.setVisibility(View.VISIBLE);
                    holder.dImageView.setVisibility(View.VISIBLE);
                    holder.dImageView.setBackgroundResource(R.drawable.d);
                    holder.eView.setText(question.getItems().get(4).getContent());
                    holder.eView.setVisibility(View.VISIBLE);
                    holder.eImageView.setBackgroundResource(R.drawable.e);
                }else if (count==6){
                    holder.cView.setText(question.getItems().get(2).getContent());
                    holder.cView.setVisibility(View.VISIBLE);
                    holder.cImageView.setBackgroundResource(R.drawable.c);
                    holder.dView.setText(question.getItems().get(3).getContent());
                    holder.dView.setVisibility(View.VISIBLE);
                    holder.dImageView.setVisibility(View.VISIBLE);
                    holder.dImageView.setBackgroundResource(R.drawable.d);
                    holder.eView.setText(question.getItems().get(4).getContent());
                    holder.eView.setVisibility(View.VISIBLE);
                    holder.eImageView.setBackgroundResource(R.drawable.e);
                }
                break;
            // Type "5" ignores the items list entirely and uses two fixed labels, so its only
            // usable rows are A and B.
            case "5":
                holder.markView.setImageResource(R.drawable.pan_0);
                holder.aView.setText("正确");
                holder.bView.setText("错误");
                holder.cView.setVisibility(View.INVISIBLE);
                holder.dView.setVisibility(View.INVISIBLE);
                holder.eView.setVisibility(View.INVISIBLE);
                holder.cImageView.setVisibility(View.INVISIBLE);
                holder.dImageView.setVisibility(View.INVISIBLE);
                holder.eImageView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        //事件监听
        CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()){
                    case R.id.aView:
                        if (isChecked){
                            holder.aImageView.setBackgroundResource(R.drawable.a_s);
                            // Single-choice type "1" unticks the other options. Each
                            // setChecked(false) that changes a box fires this same listener again
                            // with isChecked false. For example, with A ticked, tapping C calls
                            // aView.setChecked(false). The nested call resets A's image and stores
                            // "C", then the outer call stores "C" again.
                            if (question.getType().equals("1")){
                                holder.bView.setChecked(false);
                                holder.cView.setChecked(false);
                                holder.dView.setChecked(false);
                                holder.eView.setChecked(false);
                            }else if(question.getType().equals("5")){
                                holder.bView.setChecked(false);
                            }
                        }else{
                            holder.aImageView.setBackgroundResource(R.drawable.a_an);
                        }
                        break;
                    case R.id.bView:
                        if (isChecked){
                            holder.bImageView.setBackgroundResource(R.drawable.b_s);
                            if (question.getType().equals("1")){
                                holder.aView.setChecked(false);
                                holder.cView.setChecked(false);
                                holder.dView.setChecked(false);
                                holder.eView.setChecked(false);
                            }else if(question.getType().equals("5")){
                                holder.aView.setChecked(false);
                            }
                        }else{
                            holder.bImageView.setBackgroundResource(R.drawable.b);
                        }
                        break;
                    case R.id.cView:
                        if (isChecked){
                            holder.cImageView.setBackgroundResource(R.drawable.c_s);
                            if (question.getType().equals("1")){
                                holder.aView.setChecked(false);
                                holder.bView.setChecked(false);
                                holder.dView.setChecked(false);
                                holder.eView.setChecked(false);
                            }
                        }else{
                            holder.cImageView.setBackgroundResource(R.drawable.c);
                        }
                        break;
                    case R.id.dView:
                        if (isChecked){
                            holder.dImageView.setBackgroundResource(R.drawable.d_s);
                            if (question.getType().equals("1")){
                                holder.bView.setChecked(false);
                                holder.cView.setChecked(false);
                                holder.aView.setChecked(false);
                                holder.eView.setChecked(false);
                            }
                        }else{
                            holder.dImageView.setBackgroundResource(R.drawable.d);
                        }
                        break;
                    case R.id.eView:
                        if (isChecked){
                            holder.eImageView.setBackgroundResource(R.drawable.e_s);
                            if (question.getType().equals("1")){
                                holder.bView.setChecked(false);
                                holder.cView.setChecked(false);
                                holder.aView.setChecked(false);
                                holder.dView.setChecked(false);
                            }
                        }else{
                            holder.eImageView.setBackgroundResource(R.drawable.e);
                        }
                        break;
                }
                // Runs on every change, including the nested ones, so userAnswer and done always
                // match the current ticks. An empty string means nothing is ticked and clears
                // done.
                String qa = getAnswer(holder,question);
                if (qa.equals("")) {
                    question.setUserAnswer(qa);
                    question.setDone(false);
                }else  {
                    question.setUserAnswer(qa);
                    question.setDone(true);
                }
            }
        };

        // The listeners are attached before the saved answer is restored below. Restored ticks
        // therefore go through the listener, which sets the selected images and rewrites
        // userAnswer.
        holder.aView.setOnCheckedChangeListener(listener);
        holder.bView.setOnCheckedChangeListener(listener);
        holder.cView.setOnCheckedChangeListener(listener);
        holder.dView.setOnCheckedChangeListener(listener);
        holder.eView.setOnCheckedChangeListener(listener);
        // The answer button stores the current answer. If nothing is ticked it shows the "尚未作答"
        // toast and leaves the question not done; otherwise it marks it done and moves the
        // activity to the next page.
        holder.dtBotton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qa = getAnswer(holder,question);
                if (qa.equals("")) {
                    CustomToast.getInstance(mContext).showToast("尚未作答");
                    question.setUserAnswer(qa);
                    question.setDone(false);
                } else {
                    question.setUserAnswer(qa);
                    question.setDone(true);
                    //自动下一页
                    TestActivity ac= (TestActivity) mContext;
                    ac.nextPage();
                }
            }
        });

        // For type "5" the stored answer is "1" or "0" and is shown as "正确" or "错误".
        if(question.getAnswer().equals("0")){
            holder.daView.setText("错误");
        }
        if (question.getAnswer().equals("1")){
            holder.daView.setText("正确");
        }
        // For every other type the raw answer string replaces any label set just above. For
        // example, a type "1" question with answer "1" first gets "正确", then shows "1".
        if (!question.getType().equals("5")){
            holder.daView.setText(question.getAnswer());
        }
        // The correct answer is only visible once the hosting activity's isPaperCommit is true.
        // The page is refreshed only when it is rebuilt, for example after notifyDataSetChanged.
        if(((TestActivity)mContext).isPaperCommit){
            holder.daView.setVisibility(View.VISIBLE);
        }else{
            holder.daView.setVisibility(View.INVISIBLE);
        }
        // 如果已做答，则选中控件
        if (!question.getUserAnswer().equals("")){
            // The saved answer is split before the loop, so the listener rewriting userAnswer
            // during the loop cannot change what is iterated. For example, "A,C" on type "3" ticks
            // A, storing "A", then ticks C, storing "A,C".
            String[] items = question.getUserAnswer().split(",");
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals("A"))
                    holder.aView.setChecked(true);
                if (items[i].equals("B"))
                    holder.bView.setChecked(true);
                if (items[i].equals("C"))
                    holder.cView.setChecked(true);
                if (items[i].equals("D"))
                    holder.dView.setChecked(true);
                if (items[i].equals("E"))
                    holder.eView.setChecked(true);
                // True/false answers are stored as "1" for the A row and "0" for the B row,
                // matching what getAnswer produces for type "5".
                if (items[i].equals("1"))
                    holder.aView.setChecked(true);
                if (items[i].equals("0"))
                    holder.bView.setChecked(true);
            }
        }
    }

    /**
     * Builds the answer string from the five checkboxes using the question type. Types other than
     * "1", "3" and "5" always give "". A hidden option still counts if its box is ticked.
     */
    private String getAnswer(ExamHolder holder, ExamQuestion question) {
        Boolean a_cb = holder.aView
                .isChecked();
        Boolean b_cb = holder.bView
                .isChecked();
        Boolean c_cb = holder.cView
                .isChecked();
        Boolean d_cb = holder.dView
                .isChecked();
        Boolean e_cb = holder.eView
                .isChecked();
        String qa="";
        // Single choice takes the first ticked option in the order A to E. Normally the listener
        // keeps only one ticked anyway.
        if(question.getType().equals("1")){
            if (a_cb) {
                qa="A";
            } else if (b_cb) {
                qa="B";
            } else if (c_cb) {
                qa="C";
            } else if (d_cb) {
                qa="D";
            }else if(e_cb){
                qa="E";
            }
        }else if(question.getType().equals("3")){
            // Multiple choice joins the ticked letters in order A to E, separated by commas and
            // with no spaces. For example, A and D ticked gives "A,D".
            if (a_cb) {
                qa += "A";
            }
            if (b_cb) {
                if (qa.length() > 0)
                    qa += ",";
                qa += "B";
            }
            if (c_cb) {
                if (qa.length() > 0)
                    qa += ",";
                qa += "C";
            }
            if (d_cb) {
                if (qa.length() > 0)
                    qa += ",";
                qa += "D";
            }
            if (e_cb) {
                if (qa.length() > 0)
                    qa += ",";
                qa += "E";
            }

        }else if(question.getType().equals("5")){
            // True/false gives "1" for A and "0" for B; if neither is ticked, the result stays "".
            if (a_cb) {
                qa+="1";
            } else if (b_cb) {
                qa+="0";
            }
        }
        return qa;
    }

    /**
     * 初始化holder
     */
    private ExamHolder getView(View view) {
        // Looks up every child of a freshly inflated question page. All ids come from
        // layout_question, and a cast fails if the layout uses a different widget type.
        ExamHolder holder = new ExamHolder();
        holder.markView = (ImageView) view.findViewById(R.id.markView);
        holder.tmView = (TextView) view.findViewById(R.id.tmView);
        holder.aView = (CheckBox) view.findViewById(R.id.aView);
        holder.aImageView = (ImageView) view.findViewById(R.id.aImageView);
        holder.bView = (CheckBox) view.findViewById(R.id.bView);
        holder.bImageView = (ImageView) view.findViewById(R.id.bImageView);
        holder.cView = (CheckBox) view.findViewById(R.id.cView);
        holder.cImageView = (ImageView) view.findViewById(R.id.cImageView);
        holder.dView = (CheckBox) view.findViewById(R.id.dView);
        holder.dImageView = (ImageView) view.findViewById(R.id.dImageView);
        holder.eView = (CheckBox) view.findViewById(R.id.eView);
        holder.eImageView = (ImageView) view.findViewById(R.id.eImageView);
        holder.dtBotton = (Button) view.findViewById(R.id.dtBotton);
        holder.explainLayout = (LinearLayout) view.findViewById(R.id.explainLayout);
        holder.daView = (TextView) view.findViewById(R.id.daView);
        return holder;
    }

    /**
     * Holds direct references to one page's child views so setView and its listeners can update
     * them without searching the layout again. One holder belongs to each page.
     */
    private static class ExamHolder {
        ImageView markView;//题目标记
        TextView tmView; // 题目
        CheckBox aView; // A选项
        ImageView aImageView;
        CheckBox bView; // B选项
        ImageView bImageView;
        CheckBox cView; // C选项
        ImageView cImageView;
        CheckBox dView; // D选项
        ImageView dImageView;
        CheckBox eView; // E选项
        ImageView eImageView;
        Button dtBotton;//答题按钮
        LinearLayout explainLayout;//题目解析
        /**
         * Shows the correct answer; setView fills it in and shows it only after the paper is
         * committed.
         */
        TextView daView; //答案
    }

}
