/*
 * Runs the app's main screen: a five-page swipe pager of news, courses, continuing education,
 * customer service and the user's own page, kept in step with a bottom radio-button bar. onCreate
 * inflates the pages, wires their lists and buttons, then starts network loads for the banner
 * slides, the news columns and the version check; the other lists load when their page is first
 * shown, a tab is tapped or the list is pulled. Each list load goes through NetUtil.getData,
 * guarded by a loading flag that drops overlapping requests, with a pull-to-refresh spinner that
 * the success, finish or a queued Handler message stops. Login state is read from
 * Global.getUserInfo, so login through the fragment and logout through settings refresh the names
 * and class lists, while a chat manager connection listener and event listener drive logout and
 * new-message notices.
 */
package com.talrolio.mobilelearningclient.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.mobilelearningclient.Constant;
import com.talrolio.mobilelearningclient.HXHelper;
import com.talrolio.mobilelearningclient.MyApplication;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.adapter.ClassAdapter;
import com.talrolio.mobilelearningclient.adapter.CourseFreeAdapter;
import com.talrolio.mobilelearningclient.adapter.CourseNewAdapter;
import com.talrolio.mobilelearningclient.adapter.MyPagerAdapter;
import com.talrolio.mobilelearningclient.adapter.NewsAdapter;
import com.talrolio.mobilelearningclient.bean.AdInfo;
import com.talrolio.mobilelearningclient.bean.ClassInfo;
import com.talrolio.mobilelearningclient.bean.CourseFreeInfo;
import com.talrolio.mobilelearningclient.bean.CourseNewInfo;
import com.talrolio.mobilelearningclient.bean.NewsColumnInfo;
import com.talrolio.mobilelearningclient.bean.NewsInfo;
import com.talrolio.mobilelearningclient.bean.VersionInfo;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.mobilelearningclient.tools.SettingUtil;
import com.talrolio.mobilelearningclient.ui.fragment.LoginFragment;
import com.talrolio.mobilelearningclient.ui.fragment.OnFragmentInteractionListener;
import com.talrolio.moboplayer.android.nil.lib.net.LoadingProgressInterface;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the chat event listener while resumed, as the loading-progress callback target, and as
 * the listener the login fragment reports back to through onFragmentInteraction.
 */
public class Main extends BaseActivity implements EMEventListener, LoadingProgressInterface, OnFragmentInteractionListener {
    /**
     * Kept so onDestroy can remove the same listener instance that onCreate added.
     */
    private MyConnectionListener connectionListener = null;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    /**
     * Created in onCreate from this activity; initMainPager inflates the page frames with it and
     * initMainNews inflates the column labels.
     */
    LayoutInflater inflater;

    /**
     * Message code that ChangeHandler answers by reloading the class lists.
     */
    public static final int CHANGED=74291;

    /**
     * Page size sent with each news request; a returned page shorter than this marks the last
     * page.
     */
    final static int newListPageSize = 10;
    /**
     * Pager pages in fixed order, and the index of each frame here is the index that
     * setCurrentItem and onPageSelected use.
     */
    ArrayList<View> mListView;
    PullToRefreshListView newsListView; //资讯的listview
    NewsAdapter newsAdapter;    ///资讯适配器
    /**
     * Holds only the last page fetched, not the whole list; refreshNewsList compares its size with
     * newListPageSize to decide whether another page exists.
     */
    ArrayList<NewsInfo> newsInfoArrayList; //资讯数据

    PullToRefreshListView courseListView;
    CourseNewAdapter courseNewAdapter;
    /**
     * The continuing-education and mine pages show the same classes: refreshClassList fills both
     * adapters from one request.
     */
    ClassAdapter continueClassAdapter;
    PullToRefreshListView continueClassList;
    ClassAdapter mineClassAdapter;
    PullToRefreshListView mineClassList;
    /**
     * Three tab headers on the customer page and, in customLayout1 to 3, the panel each one
     * reveals; onClickListener greys one tab and shows only its panel.
     */
    private View customTab1;
    private View customTab2;
    private View customTab3;
    private View customLayout1;
    private View customLayout2;
    private View customLayout3;
    /**
     * Builds every page first, then registers the chat connection listener and hands ChangeHandler
     * to the application object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Clears the image loader's disk cache each time the activity is created, so images stored
        // on disk by earlier runs are not reused.
        ImageLoader.getInstance().getDiskCache().clear();
        inflater = LayoutInflater.from(this);
        // Back presses are passed to this helper from onKeyDown.
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);
        // initMainPager inflates the five page frames that every later initWidget call looks up
        // views in, so it has to run first.
        initMainPager();
        initWidgetNews();  ///初始化资讯widget
        initWidgetCourse();  ///初始化课程widget
        initWidgetCustom();
        initWidgetMine();
        initWidgetContinueEducation();
        initFootBar();    ///初始化底部tab的 listener
        initFrameButton();
        // Loads the news column labels; refreshNewsList will not request any news until their tags
        // exist.
        initMainNews();//获取资讯栏目
        // Compares the installed version name with the server's and may show the upgrade dialog.
        checkUpdate();

        connectionListener=new MyConnectionListener();
        // Added once here and removed in onDestroy, unlike the event listener, which follows
        // onResume and onStop.
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        app = (MyApplication) getApplication();

        // Handing the handler to the application object lets anything holding that object post
        // CHANGED to reload the class lists.
        chandler = new ChangeHandler();
        app.setHander(chandler);
    }

    /**
     * Fetches the server's VersionInfo and shows the upgrade dialog whenever its Version string
     * differs from the installed versionName. The test is plain string inequality, not an
     * ordering, so any mismatch prompts; when getVersionName returns null, equals is false and the
     * dialog shows as well.
     */
    void checkUpdate(){
        NetUtil.getData(null,VersionInfo.class,null, NetUtil.buildUrl(NetUtil.GetVersion), new OnJsonSuccessReturnListener() {
            @Override
            public void onSuccess(Object objDeserialized) {
                VersionInfo info= (VersionInfo) objDeserialized;
                if (!info.Version.equals(getVersionName())){
                    showDialog(info);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Reads versionName for this app's own package from the package manager; the result is null
     * only when the lookup throws NameNotFoundException, which is printed.
     */
    private String getVersionName() {
        String version = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

            // 版本名称
            version = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;

    }

    /**
     * Reused for every upgrade prompt; showDialog sets title, message and buttons again on each
     * call.
     */
    AlertDialog.Builder buildera;
    /**
     * Shows the upgrade prompt with the server's Memo as its message, and confirming opens the
     * AndroidDown address from Global's info in a viewer. The dialog is not cancelable, and when
     * IsForce is true no cancel button is added, so confirming is the way out.
     */
    private void showDialog(final VersionInfo info){
        if (buildera == null) {
            buildera = new AlertDialog.Builder(this);
        }
        buildera.setTitle("确定升级至新版本？");
        buildera.setCancelable(false);
        buildera.setMessage(info.Memo);
        buildera.setPositiveButton("确定",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                Uri uri = Uri.parse(Global.getGlobalInfo().AndroidDown);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        if (! info.IsForce){
            buildera.setNeutralButton("取消",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        buildera.show();
    }
    /**
     * Wires the mine page: the flush button and pull-down both call refreshClassList, rows open
     * the class's course list, and the user name is filled only when someone is logged in;
     * onFragmentInteraction sets it after a later login.
     */
    private void initWidgetMine() {
        frame_mine.findViewById(R.id.mine_class_flush).setOnClickListener(onClickListener);
        mineUserName= (TextView) frame_mine.findViewById(R.id.mine_user_name);
        mineClassList = (PullToRefreshListView) frame_mine.findViewById(R.id.mine_list);
        // Pull from start only, so this list refreshes but never pages.
        mineClassList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mineClassList.setDrawingCacheBackgroundColor(0);
        mineClassAdapter = new ClassAdapter(this);
        mineClassList.setAdapter(mineClassAdapter);
        mineClassList.setOnItemClickListener(onClassListItemClickListener);
        mineClassList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshClassList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        if (Global.getUserInfo()!=null)
        mineUserName.setText(Global.getUserInfo().UserName);
    }

    /**
     * Same setup as initWidgetMine for the continuing-education page, without a name label; both
     * lists share onClassListItemClickListener and refreshClassList.
     */
    private void initWidgetContinueEducation() {
        frame_continuing_education.findViewById(R.id.edu_class_flush).setOnClickListener(onClickListener);
        continueClassList = (PullToRefreshListView) frame_continuing_education.findViewById(R.id.continue_list);
        continueClassList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        continueClassList.setDrawingCacheBackgroundColor(0);
        continueClassAdapter = new ClassAdapter(this);
        continueClassList.setAdapter(continueClassAdapter);
        continueClassList.setOnItemClickListener(onClassListItemClickListener);
        continueClassList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshClassList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * Loads the slide list and, only when exactly three entries come back, shows entries 0, 1 and
     * 2 on the news, course and continuing-education banners in that order; any other count leaves
     * the banners untouched.
     */
    void getAdNews(){
        NetUtil.getData(null,null,new TypeToken<ArrayList<AdInfo>>(){
        }.getType(), NetUtil.buildUrl(NetUtil.GetSlide), new OnJsonSuccessReturnListener() {
            @Override
            public void onSuccess(Object objDeserialized) {
                ArrayList<AdInfo> list= (ArrayList<AdInfo>) objDeserialized;
                if (list.size()==3){
                     // Each banner gets its own options so that its own drawable stands in while
                     // loading, for an empty address and on failure; the shared options field ends
                     // up holding the last set.
                     options =new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.ad_news)
                            .showImageForEmptyUri(R.drawable.ad_news)
                            .showImageOnFail(R.drawable.ad_news)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                                    .displayer(new RoundedBitmapDisplayer(0))
                            .build();
                    // Image addresses are the global ImageHost prefix joined with the entry's
                    // ImageUrl.
                    imageLoader.displayImage(Global.getGlobalInfo().ImageHost+list.get(0).ImageUrl, adNews,options);
                    options =new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.ad_course)
                            .showImageForEmptyUri(R.drawable.ad_course)
                            .showImageOnFail(R.drawable.ad_course)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                                    .displayer(new RoundedBitmapDisplayer(0))
                            .build();
                    imageLoader.displayImage(Global.getGlobalInfo().ImageHost + list.get(1).ImageUrl, adCourse, options);
                    options =new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.ad_continue_education)
                            .showImageForEmptyUri(R.drawable.ad_continue_education)
                            .showImageOnFail(R.drawable.ad_continue_education)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                                    .displayer(new RoundedBitmapDisplayer(0))
                            .build();
                    imageLoader.displayImage(Global.getGlobalInfo().ImageHost + list.get(2).ImageUrl, adEducation, options);

                    // Each banner's tag takes its entry's NewsId, which onClickListener reads to
                    // open that news item; until this runs the tags are null and banner taps do
                    // nothing.
                    adNews.setTag(list.get(0).NewsId);
                    adCourse.setTag(list.get(1).NewsId);
                    adEducation.setTag(list.get(2).NewsId);
                }
            }
        });
    }

    /**
     * One guard shared by both class lists, so taps, pulls and CHANGED messages during a load
     * start no second request.
     */
    boolean isClassListLoading=false;
    /**
     * Fetches the logged-in user's classes by UserId and puts the same result into Global.mClasses
     * and both class adapters. Both spinners start together and stop together in onFinish, which
     * also clears the guard. Global.getUserInfo must be non-null when this runs, since its UserId
     * goes into the request address.
     */
    void refreshClassList(){
        if (!isClassListLoading){
            isClassListLoading=true;
            continueClassList.onRefreshStart();
            mineClassList.onRefreshStart();
            NetUtil.getData(null,null,new TypeToken<ArrayList<ClassInfo>>(){
            }.getType(), NetUtil.buildUrl(NetUtil.GetTrainingListByUser, Global.getUserInfo().UserId + ""), new OnJsonSuccessReturnListener() {
                @Override
                public void onSuccess(Object objDeserialized) {
                    ArrayList<ClassInfo> list= (ArrayList<ClassInfo>) objDeserialized;
                    // Any list still referenced through the old Global.mClasses is emptied here,
                    // then the field is pointed at the new result.
                    if (Global.mClasses.size()>0){
                        Global.mClasses.clear();
                    }
                    Global.mClasses=list;
                    // Adapters keep their own lists, so entries are copied in instead of the
                    // result list being shared.
                    continueClassAdapter.infosList.clear();
                    continueClassAdapter.infosList.addAll(list);
                    continueClassAdapter.notifyDataSetChanged();

                    mineClassAdapter.infosList.clear();
                    mineClassAdapter.infosList.addAll(list);
                    mineClassAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isClassListLoading = false;
                    continueClassList.onRefreshComplete();
                    mineClassList.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Greeting label on the customer page; exitLogin blanks it and onFragmentInteraction refills
     * it.
     */
    TextView cname;
    /**
     * Sets up the customer page: the three tab headers, the greeting, and the phone rows taken
     * from Global.getGlobalInfo. The phone labels and the login button get click handlers only
     * when that info exists, and rows whose number or feedback value is null or empty are hidden.
     */
    private void initWidgetCustom() {
        customTab1 = frame_customer.findViewById(R.id.custom_1);
        customTab2 = frame_customer.findViewById(R.id.custom_2);
        customTab3 = frame_customer.findViewById(R.id.custom_3);
        customTab1.setOnClickListener(onClickListener);
        customTab2.setOnClickListener(onClickListener);
        customTab3.setOnClickListener(onClickListener);
        customLayout1 = frame_customer.findViewById(R.id.custom_layout1);
        customLayout2 = frame_customer.findViewById(R.id.custom_layout2);
        customLayout3 = frame_customer.findViewById(R.id.custom_layout3);
        cname = (TextView) frame_customer.findViewById(R.id.custom_name);
        if (Global.getUserInfo()!=null)
        cname.setText("您好，" + Global.getUserInfo().UserName);
            TextView p1= (TextView) frame_customer.findViewById(R.id.phone1);
            TextView p2= (TextView) frame_customer.findViewById(R.id.phone2);
            TextView p3= (TextView) frame_customer.findViewById(R.id.phone3);
        Button p4= (Button) frame_customer.findViewById(R.id.phone4);
        if (Global.getGlobalInfo()!=null){
            p1.setText(Global.getGlobalInfo().ServicePhone1);
            p2.setText(Global.getGlobalInfo().ServicePhone2);
            p3.setText(Global.getGlobalInfo().ComplaintPhone);
            p1.setOnClickListener(onClickListener);
            p2.setOnClickListener(onClickListener);
            p3.setOnClickListener(onClickListener);
            p4.setOnClickListener(onClickListener);

            // Either service number missing hides service_2_1 and service_2_2 as well as its own
            // row, so those two shared rows stay only when both numbers are set; for example,
            // ServicePhone1 empty with ServicePhone2 set still hides both.
            if (Global.getGlobalInfo().ServicePhone1==null||"".equals(Global.getGlobalInfo().ServicePhone1)){
                frame_customer.findViewById(R.id.service_2_1).setVisibility(View.GONE);
                frame_customer.findViewById(R.id.service_2_2).setVisibility(View.GONE);
                frame_customer.findViewById(R.id.service_1).setVisibility(View.GONE);
            }

            if (Global.getGlobalInfo().ServicePhone2==null||"".equals(Global.getGlobalInfo().ServicePhone2)){
                frame_customer.findViewById(R.id.service_2_1).setVisibility(View.GONE);
                frame_customer.findViewById(R.id.service_2_2).setVisibility(View.GONE);
                frame_customer.findViewById(R.id.service_2).setVisibility(View.GONE);
            }

            // A missing complaint number or feedback value hides just its own row.
            if (Global.getGlobalInfo().ComplaintPhone==null||"".equals(Global.getGlobalInfo().ComplaintPhone)){
                frame_customer.findViewById(R.id.p3).setVisibility(View.GONE);
            }

            if (Global.getGlobalInfo().Feedback==null||"".equals(Global.getGlobalInfo().Feedback)){
                frame_customer.findViewById(R.id.e1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the call or link prompt and the mobile-data video prompt; each use resets title,
     * message and both buttons before showing.
     */
    AlertDialog.Builder builder;
    /**
     * Confirms an action before leaving the app: type 0 dials data as a tel: number with
     * ACTION_CALL, and any other type opens data as a URI with ACTION_VIEW.
     */
    private void showDialog(String msg,final String data,final int type){
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                if (type==0) {
                    Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data));
                    startActivity(intent);
                }
                else{
                    Uri uri = Uri.parse(data);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
        builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Page roots that the init methods and click handlers search with findViewById; each is the
     * same object added to mListView.
     */
    View frame_news;
    View frame_course;
    View frame_customer;
    View frame_continuing_education;
    View frame_mine;
    /**
     * Header image with id main_settings; tapping it starts SettingActivity with request code 111,
     * and onPageSelected and loadMineView decide when it is visible.
     */
    ImageView exitLogin;
    View main_head_layout;
    /**
     * Banner images filled by getAdNews; their tags carry the NewsId to open.
     */
    ImageView adNews;
    ImageView adCourse;
    ImageView adEducation;

    /**
     * Hides the header, builds the pager from the five inflated frames in fixed order, hides the
     * free-course panel until its tab is chosen, sizes the three banners and starts the slide
     * request.
     */
    private void initMainPager(){
        main_head_layout=findViewById(R.id.main_head_layout);
        main_head_layout.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mListView = new ArrayList<>();  ///左右滑动的界面
        frame_news=inflater.inflate(R.layout.frame_news,null);
        frame_course=inflater.inflate(R.layout.frame_course,null);
        frame_continuing_education=inflater.inflate(R.layout.frame_continuing_education,null);
        frame_customer=inflater.inflate(R.layout.frame_customer,null);
        frame_mine=inflater.inflate(R.layout.frame_mine,null);

        mListView.add(frame_news);
        mListView.add(frame_course);
        mListView.add(frame_continuing_education);
        mListView.add(frame_customer);
        mListView.add(frame_mine);
        viewPager.setAdapter(new MyPagerAdapter(mListView));///设置滑动adapter
        viewPager.setCurrentItem(0);
        // Page changes go to MyOnPageChangeListener, which keeps the footer bar, header and lazy
        // loads in step.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        courseFreeLayout = (LinearLayout) frame_course.findViewById(R.id.course_free_layout);
        courseFreeLayout.setVisibility(View.GONE);

        exitLogin= (ImageView) findViewById(R.id.main_settings);
        exitLogin.setOnClickListener(onClickListener);

        adNews= (ImageView) frame_news.findViewById(R.id.news_ad);
        adCourse= (ImageView) frame_course.findViewById(R.id.course_ad);
        adEducation= (ImageView) frame_continuing_education.findViewById(R.id.education_ad);
        Global.initScreenDisplay(this);
        // Banner height keeps a 640 by 142 ratio to the screen width read after
        // Global.initScreenDisplay; with integer math a 1080-pixel width gives 1080*142/640 = 239
        // pixels.
        int dstHeight=Global.screenWidth*142/640;
        ViewGroup.LayoutParams params = adNews.getLayoutParams();
        params.height = dstHeight;
        adNews.setLayoutParams(params);

       // The same height goes to all three banners, each through its own LayoutParams.
       params = adCourse.getLayoutParams();
        params.height = dstHeight;
        adCourse.setLayoutParams(params);
        params = adEducation.getLayoutParams();
        params.height = dstHeight;
        adEducation.setLayoutParams(params);
        adNews.setOnClickListener(onClickListener);
        adCourse.setOnClickListener(onClickListener);
        adEducation.setOnClickListener(onClickListener);
        getAdNews();
    }
    /**
     * Called by the chat manager while registered between onResume and onStop: a new message goes
     * singly to the notifier's onNewMsg, offline messages arrive as a list for onNewMesg, and
     * other events are ignored.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: //普通消息
            {
                EMMessage message = (EMMessage) event.getData();

                //提示新消息
                HXHelper.getInstance().getNotifier().onNewMsg(message);
                break;
            }

            case EventOfflineMessage: {
                List<EMMessage> messages = (List<EMMessage>) event
                        .getData();
                HXHelper.getInstance().getNotifier().onNewMesg(messages);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pairs the push and registration done in onResume with a pop and unregistration, so message
     * events stop once the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        HXHelper.getInstance().popActivity(this);
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    /**
     * Only new and offline message events are requested.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HXHelper.getInstance().pushActivity(Main.this);
        EMChatManager.getInstance().registerEventListener(
                this,
                new EMNotifierEvent.Event[]{
                        EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage});
    }

    /**
     * Removes the connection listener added in onCreate and drops any pending ChangeHandler
     * messages, so none are handled after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(connectionListener!=null){
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        if (chandler!=null){
            chandler.removeCallbacksAndMessages(null);
            chandler=null;
        }
    }
    /**
     * Request code 111 is the one the main_settings tap uses to start SettingActivity; a RESULT_OK
     * from it logs the user out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            switch (requestCode) {
                case 111:
                    exitLogin();
                    break;
            }
        }

    }
    /**
     * Logs out locally: the stored user becomes null, so loadMineView adds the login fragment and
     * hides the settings icon; then the greeting is blanked and both class lists are emptied.
     */
    void exitLogin(){
        Global.saveUserInfo(null);
        loadMineView();
        cname.setText("");
        mineClassAdapter.infosList.clear();
        mineClassAdapter.notifyDataSetChanged();
        continueClassAdapter.infosList.clear();
        continueClassAdapter.notifyDataSetChanged();
    }
    /**
     * Opens a class's course list; the class id is also written to settings under SelectedClassID
     * and passed in the intent as a string, with the class name as title.
     */
    AdapterView.OnItemClickListener onClassListItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses getItemAtPosition on the parent instead of indexing the adapter's list, unlike
            // the news and free-course handlers, which subtract one from position.
            ClassInfo info= (ClassInfo) parent.getItemAtPosition(position);
            Intent intent = new Intent(Main.this, CourseListActivity.class);
            SettingUtil.writeSettingInt("SelectedClassID",info.ClassId);
            intent.putExtra("title", info.ClassName);
            intent.putExtra("id", info.ClassId+"");
            startActivity(intent);
        }
    };
    /**
     * Shared loader; getAdNews reuses the options field for each banner in turn.
     */
    ImageLoader imageLoader=ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * One click handler for most of the screen, switched on view id: customer tabs, class refresh
     * buttons, phone rows, the login button, banners, settings, the header right button and the
     * two course tabs.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.custom_1:
                    customTab1.setBackgroundResource(R.color.base_bg_gray);
                    customTab2.setBackgroundResource(R.color.white);
                    customTab3.setBackgroundResource(R.color.white);
                    customLayout1.setVisibility(View.VISIBLE);
                    customLayout2.setVisibility(View.GONE);
                    customLayout3.setVisibility(View.GONE);
                    break;
                case R.id.custom_2:
                    customTab1.setBackgroundResource(R.color.white);
                    customTab2.setBackgroundResource(R.color.base_bg_gray);
                    customTab3.setBackgroundResource(R.color.white);
                    customLayout1.setVisibility(View.GONE);
                    customLayout2.setVisibility(View.VISIBLE);
                    customLayout3.setVisibility(View.GONE);
                    break;
                case R.id.custom_3:
                    customTab1.setBackgroundResource(R.color.white);
                    customTab2.setBackgroundResource(R.color.white);
                    customTab3.setBackgroundResource(R.color.base_bg_gray);
                    customLayout1.setVisibility(View.GONE);
                    customLayout2.setVisibility(View.GONE);
                    customLayout3.setVisibility(View.VISIBLE);
                    break;
                // Either refresh button reloads both class lists, as refreshClassList fills them
                // together.
                case R.id.edu_class_flush:
                case R.id.mine_class_flush:
                    refreshClassList();
                    break;
                case R.id.phone1:
                case R.id.phone2:
                case R.id.phone3:
                    // The number dialled is whatever text initWidgetCustom put on the tapped
                    // TextView.
                    showDialog("是否拨打电话？",((TextView)(v)).getText().toString(),0);
                    break;
                // Opens LoginActivity with Constant.MESSAGE_TO_DEFAULT under
                // Constant.MESSAGE_TO_INTENT_EXTRA.
                case R.id.phone4:
                    Intent intent=new Intent();
                    intent.setClass(Main.this,LoginActivity.class);
                    intent.putExtra(Constant.MESSAGE_TO_INTENT_EXTRA,Constant.MESSAGE_TO_DEFAULT);
                    startActivity(intent);
                    break;
                case R.id.course_ad:
                case R.id.education_ad:
                case R.id.news_ad:
                    // Tags are set only once getAdNews has received three slides, so earlier taps
                    // do nothing; the cast expects each NewsId to be stored as a String.
                    if (v.getTag()!=null) {
                        String id = (String) v.getTag();

                        Intent intentCustomer = new Intent(Main.this, NewsDetailActivity.class);
                        intentCustomer.putExtra("id", id);
                        intentCustomer.putExtra("title", "资讯");
                        startActivity(intentCustomer);
                    }
                    break;
                case R.id.main_settings:
                    Intent intentSetting= new Intent(Main.this,SettingActivity.class);
                    // The result comes back in onActivityResult under request code 111.
                    startActivityForResult(intentSetting, 111);
                    break;
                case R.id.main_head_rightBtn:
                    exitLogin();
                    break;
                // Switches the course page to the free list: builds it on first use, reloads page
                // 1 and swaps which list is visible.
                case R.id.course_free:
                    courseNewBtn.setSelected(false);
                    courseFreeBtn.setSelected(true);
                    initCourseFree();
                    refreshCourseFreeList(false);
                    courseListView.setVisibility(View.GONE);
                    courseFreeLayout.setVisibility(View.VISIBLE);
                    break;
                // Switches back to newest courses and reloads them on every tap of this tab.
                case R.id.course_new:
                    courseNewBtn.setSelected(true);
                    courseFreeBtn.setSelected(false);
                    refreshCourseNewList();
                    courseListView.setVisibility(View.VISIBLE);
                    courseFreeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Course-page tab buttons; their selected state marks which list is showing.
     */
    Button courseFreeBtn;
    Button courseNewBtn;
    /**
     * Empty-state view shown when the free list holds no entries after a load.
     */
    View no_free;
    /**
     * Sets up the course page with the newest-courses tab selected and its list wired; the free
     * list is built later by initCourseFree.
     */
    void initWidgetCourse(){
        courseNewBtn= (Button) frame_course.findViewById(R.id.course_new);
        courseFreeBtn= (Button) frame_course.findViewById(R.id.course_free);
        no_free= frame_course.findViewById(R.id.no_free);
        courseNewBtn.setSelected(true);
        courseFreeBtn.setSelected(false);
        courseNewBtn.setOnClickListener(onClickListener);
        courseFreeBtn.setOnClickListener(onClickListener);
        courseListView= (PullToRefreshListView) frame_course.findViewById(R.id.course_list);
        courseListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        courseListView.setDrawingCacheBackgroundColor(0);
        courseNewAdapter = new CourseNewAdapter(this);
        courseListView.setAdapter(courseNewAdapter);
        // A row opens CoursePlayerActivity for that course, with newCourse set to true and the id
        // passed as a string.
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseNewInfo info= (CourseNewInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(Main.this, CoursePlayerActivity.class);
                intent.putExtra("title",info.CourseName);
                intent.putExtra("id",info.CourseId+"");
                intent.putExtra("newCourse",true);
                startActivity(intent);
            }
        });
        // Pull-down reloads the whole newest list; the pull-up callback stays empty, as the mode
        // only allows pulling from the start.
        courseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshCourseNewList();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * Set in onCreate, where ChangeHandler is handed to it.
     */
    private MyApplication app = null;
    private ChangeHandler chandler = null;
    /**
     * Handler given to the application object; a CHANGED message reloads both class lists and any
     * other code is ignored.
     */
    public final class ChangeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==CHANGED){
                refreshClassList();
            }
        }
    }

    /**
     * Builds the free-course list the first time the free tab is chosen; later calls find
     * courseFreeView set and do nothing. Mode BOTH lets pull-down reload page 1 and pull-up fetch
     * the next page.
     */
    void initCourseFree(){
        if (courseFreeView==null){
            courseFreeView = (PullToRefreshListView) frame_course.findViewById(R.id.course_free_list);
            courseFreeView.setMode(PullToRefreshBase.Mode.BOTH);
            courseFreeView.setDrawingCacheBackgroundColor(0);
            courseFreeAdapter = new CourseFreeAdapter(this);
            courseFreeView.setAdapter(courseFreeAdapter);
            courseFreeView.setOnItemClickListener(courseFreeOnItemClickListener);
            courseFreeView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshCourseFreeList(false);

                }
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshCourseFreeList(true);

                }
            });
        }
    }

    /**
     * Plays a free courseware item when IsBig is true and shows a toast otherwise. A true result
     * from NetUtil.checkNetworkStatus routes through showDialog(CourseFreeInfo); a false one
     * starts PlayerActivity at once with the name and video address.
     */
    AdapterView.OnItemClickListener courseFreeOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           // Indexes the adapter's own list at position - 1, so the row reported at position 1 is
           // entry 0.
           final CourseFreeInfo info= courseFreeAdapter.courseNewInfos.get(position - 1);
            if (info.IsBig){
                if (NetUtil.checkNetworkStatus(Main.this)){
                    showDialog(info);
                }
                else{
                    Intent intent = new Intent(Main.this, PlayerActivity.class);
                    intent.putExtra("title",info.CoursewareName);
                    intent.putExtra("videoUrl", info.VideoUrl);
                    Log.v("ffffffsssss", info.VideoUrl + " ----------------------------------------------");
                    startActivity(intent);
                }
            }else{
                Global.showToast("三分屏课件不支持移动端播放");
            }
        }
    };

    /**
     * With the WIFI_CHECK setting on, only a toast appears and nothing plays. Otherwise a prompt
     * warns about mobile data, and continuing starts PlayerActivity with the same extras as the
     * direct path.
     */
    private void showDialog(final CourseFreeInfo info){
        if (SettingUtil.readSettingBoolean(SettingUtil.WIFI_CHECK, false)){
            Global.showToast("只在WIFI网络中播放视频！");
        }
        else{
            if (builder == null) {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle("提示");
            builder.setMessage("你正在使用2G/3G/4G网络，继续观看可能产生超额流量费。");
            builder.setPositiveButton("继续观看",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    Intent intent = new Intent(Main.this, PlayerActivity.class);
                    intent.putExtra("title",info.CoursewareName);
                    intent.putExtra("videoUrl", info.VideoUrl);
                    Log.v("ffffffsssss", info.VideoUrl + " ----------------------------------------------");
                    startActivity(intent);
                }
            });
            builder.setNeutralButton("取消播放",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }


    /**
     * Codes for handler; each stops one list's spinner and redraws its adapter without loading
     * anything.
     */
    private static final int REFRESH_NEWS_LIST=100;
    private static final int REFRESH_COURSEFREE_LIST = 101;
    PullToRefreshListView courseFreeView;
    /**
     * Holds only the last free page fetched; its size decides whether a next page is requested.
     */
    ArrayList<CourseFreeInfo> courFreeInfoArrayList;
    CourseFreeAdapter courseFreeAdapter;
    /**
     * Page size for free-course requests; a page shorter than this counts as the last.
     */
    static final int courFreeListPageSize = 10;
    LinearLayout courseFreeLayout;
    /**
     * Separate guards for the free and newest course loads, so each can run while the other is
     * loading.
     */
    boolean isCourseFreeListLoading=false;
    boolean isCourseNewListLoading=false;
    /**
     * Opens a news item in NewsDetailActivity with its id and title; the row at position p maps to
     * entry p - 1 of the adapter's list.
     */
    private AdapterView.OnItemClickListener newsOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NewsInfo info= newsAdapter.newsInfosList.get(position-1);
            Intent intent=new Intent(Main.this,NewsDetailActivity.class);
            intent.putExtra("id",info.NewsId);
            intent.putExtra("title", info.Title);
            startActivity(intent);

        }
    };
    /**
     * Set while a news page request runs; refreshNewsList and column taps check it.
     */
    boolean isNewsListLoading=false;

    /**
     * Loads page 1 of free courseware when isNextPage is false, or the page after
     * courFreeListPageNum. Example: after a full first page of 10, a pull-up requests page 2 and
     * on success raises courFreeListPageNum to 2 and appends; if that page held 7 entries, the
     * next pull-up shows the last-page toast and requests nothing. The counter moves only on
     * success, so a failed next-page load asks for the same page again.
     */
    void refreshCourseFreeList(final boolean isNextPage){
        if (!isCourseFreeListLoading){
            int pageNum=courFreeListPageNum;
            if (isNextPage){
                if (courFreeInfoArrayList!=null&&courFreeInfoArrayList.size()<courFreeListPageSize){
                    Toast.makeText(this, R.string.pull_to_refresh_last_page, Toast.LENGTH_SHORT).show();
                    // The spinner is stopped through a queued handler message rather than directly
                    // from this pull callback.
                    handler.sendEmptyMessage(REFRESH_COURSEFREE_LIST);
                    return;
                }
                else{
                    pageNum++;
                }
            }
            else{
                // A reload resets the counter to 1 before the request, so the next pull-up asks
                // for page 2.
                pageNum=1;
                courFreeListPageNum=pageNum;
            }
            isCourseFreeListLoading=true;
            courseFreeView.onRefreshStart();

            NetUtil.getData(this,null,new TypeToken<ArrayList<CourseFreeInfo>>(){
            }.getType(), NetUtil.buildUrl(NetUtil.GetDemoCourseWareList, pageNum + "", courFreeListPageSize + ""), new OnJsonSuccessReturnListener() {
                @Override
                public void onSuccess(Object objDeserialized) {
                    courFreeInfoArrayList= (ArrayList<CourseFreeInfo>) objDeserialized;
                    if (isNextPage){
                        courFreeListPageNum++;
                    }
                    else{
                        // Only a reload clears the adapter; next pages are appended.
                        courseFreeAdapter.courseNewInfos.clear();
                    }
                    courseFreeAdapter.courseNewInfos.addAll(courFreeInfoArrayList);
                    courseFreeAdapter.notifyDataSetChanged();
                    // The empty view follows the adapter's total, so an empty next page after
                    // earlier entries keeps it hidden.
                    if (courseFreeAdapter.courseNewInfos.size()==0){
                        no_free.setVisibility(View.VISIBLE);
                    }else{
                        no_free.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    courseFreeView.onRefreshComplete();
                    isCourseFreeListLoading = false;
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Replaces the newest-course list with the server's full result each time; there is no paging,
     * and the guard drops calls while a load runs.
     */
    void refreshCourseNewList(){
        if (!isCourseNewListLoading){
            isCourseNewListLoading=true;
            courseListView.onRefreshStart();
            NetUtil.getData(this,null,new TypeToken<ArrayList<CourseNewInfo>>(){
            }.getType(), NetUtil.buildUrl(NetUtil.GetNewestCourseList), new OnJsonSuccessReturnListener() {
                @Override
                public void onSuccess(Object objDeserialized) {
                   courseNewAdapter.courseNewInfos.clear();
                    courseNewAdapter.courseNewInfos.addAll((ArrayList<CourseNewInfo>)objDeserialized);
                    courseNewAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    courseListView.onRefreshComplete();
                    isCourseNewListLoading = false;
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Row that initMainNews fills with one label per news column.
     */
    private LinearLayout newLayout;
    /**
     * Sets up the news list with both pull directions: pull-down reloads page 1 of the current
     * column and pull-up asks for the next page.
     */
    private void initWidgetNews() {
        newLayout = (LinearLayout) frame_news.findViewById(R.id.new_column_layout);
        newsListView = (PullToRefreshListView) frame_news.findViewById(R.id.new_list);
        newsListView.setMode(PullToRefreshBase.Mode.BOTH);
        newsListView.setDrawingCacheBackgroundColor(0);
        newsAdapter = new NewsAdapter(this); //列表adapter
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemClickListener(newsOnItemClickListener);
        newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshNewsList(false);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshNewsList(true);

            }
        });
    }

    ViewPager viewPager;
    /**
     * Loads news for the column at news_current_index, using the ColumnId string kept in that
     * label's tag. It runs only when the labels exist and neither the column load nor another news
     * load is running; otherwise it only posts REFRESH_NEWS_LIST to stop the spinner. Paging works
     * as in refreshCourseFreeList: a reload asks for page 1 and clears the list, a next page asks
     * for newListPageNum + 1 and advances the counter on success.
     */
    void refreshNewsList(final boolean isNextPage){
       if(!isMainNewsLoad&&!isNewsListLoading&&textViewArrayList!=null&&textViewArrayList.size()!=0){
            int pageNum=newListPageNum;
            if (isNextPage){
                // A last fetched page shorter than newListPageSize ends paging with a toast; with
                // no page fetched yet, newsInfoArrayList is null and the next page is requested.
                if (textViewArrayList==null||textViewArrayList.size()==0||
                        newsInfoArrayList!=null&&newsInfoArrayList.size()<newListPageSize){
                    Toast.makeText(this, R.string.pull_to_refresh_last_page, Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(REFRESH_NEWS_LIST);
                    return;
                }
                else{
                    pageNum++;
                }
            }
            else{
                pageNum=1;
                newListPageNum=pageNum;
            }
            isNewsListLoading=true;
            newsListView.onRefreshStart();
            NetUtil.getData(this,null,new TypeToken<ArrayList<NewsInfo>>(){
            }.getType(), NetUtil.buildUrl(NetUtil.GetNewsByColumnId, textViewArrayList.get(news_current_index).getTag().toString(), pageNum + "", newListPageSize + ""), new OnJsonSuccessReturnListener() {
                @Override
                public void onSuccess(Object objDeserialized) {
                    newsInfoArrayList= (ArrayList<NewsInfo>) objDeserialized;
                    if (isNextPage){
                        newListPageNum++;
                    }
                    else{
                        newsAdapter.newsInfosList.clear();
                    }
                    newsAdapter.newsInfosList.addAll(newsInfoArrayList);
                    newsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    newsListView.onRefreshComplete();
                    isNewsListLoading = false;
                    super.onFinish();
                }
            });
        }
        else{
        handler.sendEmptyMessage(REFRESH_NEWS_LIST);
        }
    }
    /**
     * Last page number loaded for the current column; every reload, a column switch included, sets
     * it back to 1.
     */
    int newListPageNum=1;  ///初始化讯搜数据页数
    /**
     * Position in textViewArrayList of the selected column; 0 until a label is tapped.
     */
    private int news_current_index = 0;  //资讯界面头部栏目位置索引
    /**
     * Free-course counterpart of newListPageNum.
     */
    int courFreeListPageNum=1;
    //底部tab栏，与左右滑动的页面联动
    private RadioGroup footBar;

    /**
     * Links footer tab changes to pager moves through checkedChangeListener.
     */
    private void initFootBar(){
        footBar = (RadioGroup)findViewById(R.id.main_footbar);
        footBar.setOnCheckedChangeListener(checkedChangeListener);
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Tab ids map to pager indices in the order mListView was filled: news 0, course 1,
            // continuing education 2, customer 3, mine 4. This listener and onPageSelected call
            // each other, but RadioGroup.check on the checked id returns without firing again, so
            // they settle; a swipe selects its page twice, as ViewPager reports it before keeping it.
            switch(checkedId){
                ///判断底部选择 并和左右的滑动进行匹配
                case R.id.main_footbar_news :
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.main_footbar_course :
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.main_footbar_continuing_education:
                    // Without a logged-in user the continuing-education tab sends the pager to the
                    // mine page and moves the footer check there.
                    if (Global.getUserInfo()==null){
                        viewPager.setCurrentItem(4);
                        footBar.check(R.id.main_footbar_mine);
                    }
                    else{
                        viewPager.setCurrentItem(2);
                    }
                    break;
                case R.id.main_footbar_customer:
                    viewPager.setCurrentItem(3);
                    break;
                case R.id.main_footbar_mine:
                    viewPager.setCurrentItem(4);
                    break;
            }
        }
    };
    /**
     * Bound to the looper of the thread that constructs the activity; its codes only end a pull
     * and redraw, and are posted when a request is refused or paging has ended.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_NEWS_LIST:
                    newsListView.onRefreshComplete();
                    newsAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_COURSEFREE_LIST:
                    courseFreeView.onRefreshComplete();
                    courseFreeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Column labels, null until the first successful column load; refreshNewsList does nothing but
     * stop the spinner while this is null or empty.
     */
    private ArrayList<TextView> textViewArrayList = null;
    /**
     * True while the column request runs; refreshNewsList refuses to load during it.
     */
    boolean isMainNewsLoad=false;
    /**
     * Requests the news columns, returning at once when a column load is running or the labels
     * already exist.
     */
    void initMainNews(){
        if (!isMainNewsLoad&&(textViewArrayList == null)) {
            isMainNewsLoad = true;
            newsListView.onRefreshStart();
            // The spinner started here is stopped by refreshNewsList's own completion, by
            // onNetworkFail, or here when the server returns no columns; textViewArrayList then
            // stays null and the next visit to the news page tries again.
            NetUtil.getData(this, null, new TypeToken<List<NewsColumnInfo>>() {
            }.getType(), NetUtil.buildUrl(NetUtil.GetNewsColumn), new OnJsonSuccessReturnListener() {
                @Override
                public void onSuccess(Object objDeserialized) {
                    List<NewsColumnInfo> list = (List<NewsColumnInfo>) objDeserialized;
                    if (list.size() > 0) {
                        textViewArrayList = new ArrayList<>();
                        TextView textView;
                        for (NewsColumnInfo newsColumnInfo : list) {
                            // Each label is inflated from new_column_text, tagged with its
                            // ColumnId as a string for the news request, and added to newLayout in
                            // the server's order.
                            textView = (TextView) inflater.inflate(R.layout.new_column_text, null);
                            textView.setText(newsColumnInfo.ColumnName);
                            textView.setTag(newsColumnInfo.ColumnId + "");
                            textView.setOnClickListener(newsColumnOnClickListener);
                            textViewArrayList.add(textView);
                            newLayout.addView(textView);
                        }
                        // The first column starts highlighted, matching news_current_index 0.
                        textViewArrayList.get(0).setTextColor(getResources().getColor(R.color.base_blue));
                        // Cleared before calling refreshNewsList, which refuses to load while the
                        // column load is marked running; onFinish clears it again.
                        isMainNewsLoad = false;
                        refreshNewsList(false);
                    } else {
                        newsListView.onRefreshComplete();
                    }
                }

                @Override
                public void onNetworkFail(Throwable error, String content) {
                    super.onNetworkFail(error, content);
                    newsListView.onRefreshComplete();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isMainNewsLoad = false;
                }
            });
        }
    }
    View.OnClickListener newsColumnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selected column is remembered by its position in textViewArrayList, then page 1
            // of that column is reloaded. While a page is loading the tap is ignored, as the
            // reload would be refused.
            if (isNewsListLoading) {
                return;
            }
            // indexOf gives the tapped label's position, which is also its column's place in the
            // server's order.
            news_current_index = textViewArrayList.indexOf(v);
            for (TextView tview : textViewArrayList) {
                if (tview.equals(v)) {
                    tview.setTextColor(getResources().getColor(R.color.base_blue));
                } else {
                    tview.setTextColor(getResources().getColor(R.color.new_gray));
                }
            }
            refreshNewsList(false);
        }
    };

    /**
     * Keeps the footer bar, header and lazy loads in step with the page shown; only onPageSelected
     * has work to do.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int viewIndex) {
            // The settings icon is hidden on every page selection and shown again only by
            // loadMineView on page 4 with a user logged in.
            exitLogin.setVisibility(View.GONE);
            switch (viewIndex) {
                case 0:
                    main_head_layout.setVisibility(View.GONE);
                    // Does nothing once column labels exist; otherwise it retries the column load.
                    initMainNews();
                    // Loads page 1 only when the list is empty, so returning to the page keeps
                    // what was already loaded.
                    if (newsAdapter.newsInfosList.size()==0){
                        refreshNewsList(false);
                    }
                    footBar.check(R.id.main_footbar_news);
                    break;
                case 1:
                    main_head_layout.setVisibility(View.GONE);
                    footBar.check(R.id.main_footbar_course);
                    if (courseNewAdapter.courseNewInfos.size()==0){
                        refreshCourseNewList();
                    }
                    break;
                case 2:
                    main_head_layout.setVisibility(View.GONE);
                    footBar.check(R.id.main_footbar_continuing_education);
                    // Without a user the pager jumps to page 4, and that selection moves the
                    // footer check to mine.
                    if (Global.getUserInfo()==null){
                        viewPager.setCurrentItem(4);
                    } else{
                        if (continueClassAdapter.infosList.size()==0){
                            refreshClassList();
                        }
                    }
                    break;
                case 3:
                    // Only the customer and mine pages show the header.
                    main_head_layout.setVisibility(View.VISIBLE);
                    footBar.check(R.id.main_footbar_customer);
                    break;
                case 4:
                    main_head_layout.setVisibility(View.VISIBLE);
                    footBar.check(R.id.main_footbar_mine);
                    loadMineView();
                    break;
            }
        }
    }

    /**
     * Shows the login fragment when nobody is logged in; otherwise shows the settings icon and
     * loads the class lists if the mine list is empty.
     */
    void loadMineView() {
        if (Global.getUserInfo() == null) {
            addLoginFragment();
            exitLogin.setVisibility(View.GONE);
        } else {
            exitLogin.setVisibility(View.VISIBLE);
            if (mineClassAdapter.infosList.size() == 0) {
                refreshClassList();
            }
        }
    }

    FragmentManager fragmentManager;

    void addLoginFragment() {
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        // The fragment is looked up by tag and added at once, so repeated visits to the mine page
        // never add a second login fragment.
        Fragment newFragment = fragmentManager.findFragmentByTag(LoginFragment.TAG);
        if (newFragment==null){
            newFragment = new LoginFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Placed in layout_mine under LoginFragment.TAG, the same tag onFragmentInteraction
            // uses to find and remove it.
            transaction.add(R.id.layout_mine, newFragment, LoginFragment.TAG);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    private void initFrameButton(){
    }

    /**
     * Back presses go to DoubleClickExitHelper, whose return value decides whether the event is
     * consumed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  ///后退监听执行
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * Called back by the login fragment after a login: the fragment is removed if present, the
     * settings icon shown, both name labels set from the stored user, and the class lists
     * reloaded. The passed intent is not read, and Global.getUserInfo must be non-null here.
     */
    @Override
    public void onFragmentInteraction(Intent intent) {
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        Fragment loginFragment = fragmentManager.findFragmentByTag(LoginFragment.TAG);
        if (loginFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(loginFragment);
            transaction.commit();
        }
        exitLogin.setVisibility(View.VISIBLE);
        mineUserName.setText(Global.getUserInfo().UserName);
        cname.setText("您好，" + Global.getUserInfo().UserName);
        refreshClassList();
    }

    TextView mineUserName;

    /**
     * Connection callbacks from the chat manager; only disconnection is acted on.
     */
    public class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // The handling is moved onto the UI thread, as it finishes an activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both of these two error codes get the same handling, a logout through
                    // HXHelper and closing any open ChatActivity; other codes are ignored.
                    if (error == -1023) {
                        HXHelper.getInstance().logout(true, null);
                        if (ChatActivity.activityInstance != null) {
                            ChatActivity.activityInstance.finish();
                        }
                    } else if (error == -1014) {
                        HXHelper.getInstance().logout(true, null);
                        if (ChatActivity.activityInstance != null) {
                            ChatActivity.activityInstance.finish();
                        }
                    }
                }
            });
        }
    }
}
