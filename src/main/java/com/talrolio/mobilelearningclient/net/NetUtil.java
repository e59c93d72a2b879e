/*
 * Central HTTP entry point: it holds the base address and the relative API paths, builds request
 * URLs from them, and hands GET and POST requests to the HttpJsonProxy builder together with the
 * target type, the loading-progress host and a success listener. buildUrl rewrites the shared
 * BASEURL from the cached GlobalInfo host whenever one is available, so URLs built after the
 * settings load point at the server host instead of the built-in default. checkNetworkStatus keeps
 * the ConnectivityManager in a static field after its first use.
 */
package com.talrolio.mobilelearningclient.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrolio.mobilelearningclient.tools.Global;
import com.talrolio.moboplayer.android.nil.lib.net.HttpJsonProxy;
import com.talrolio.moboplayer.android.nil.lib.net.IHttpProxy;
import com.talrolio.moboplayer.android.nil.lib.net.LoadingProgressInterface;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;

import java.lang.reflect.Type;
import java.util.Map;

public class NetUtil
{
    /**
     * Mutable root: buildUrl overwrites it with the settings host, and Global.init reads it
     * directly to fetch those settings.
     */
    public static String BASEURL = "http://api.learning.example/";

    /**
     * Relative paths meant to follow BASEURL; Global.init appends GetGlobalVars by hand, while
     * buildUrl joins segments with slashes.
     */
    public static final String GetGlobalVars = "api/System/GetGlobalVars";
    public static final String GetTrainingListByUser = "api/trainingclass/GetTrainingListByUser";
    public static final String GetTrainingDetail ="api/trainingclass/GetTrainingDetail";
    public static final String GetCourseListByUserTraining = "api/course/GetCourseListByUserTraining";
    public static final String GetCourseTypes = "api/course/GetCourseTypes";
    public static final String GetCourseListByType = "api/course/GetCourseListByType";
    public static final String GetNewestCourseList = "api/course/GetNewestCourseList";
    public static final String GetDemoCourseWareList = "api/course/GetDemoCourseWareList";
    public static final String GetCourseInfo = "api/course/GetCourseInfo";
    public static final String GetCourseWareList = "api/course/GetCourseWareList";
    public static final String GetQuestionListByCourseWareID = "api/course/GetQuestionListByCourseWareID";
    public static final String GetCourseTimeRecordByUserCourseID = "api/course/GetCourseTimeRecordByUserCourseID";
    public static final String signin = "api/account/signin";
    public static final String setwifitype = "api/account/setwifitype";
    public static final String GetNewsColumn = "api/News/GetNewsColumn";
    public static final String GetNewsByColumnId = "api/News/GetNewsByColumnId";
    public static final String GetNewsDetail = "api/News/GetNewsDetail";
    public static final String GetSlide = "api/News/GetSlide";
    public static final String ErrorLog = "api/System/ErrorLog";
    public static final String GetVersion = "api/System/GetVersion";

    public static final String GetExamPaper = "api/exam/GetExamPaper";
    public static final String SaveAnswer = "api/exam/SaveAnswer";



    /**
     * Issues a GET with null request parameters; t and classT tell the proxy what onSuccess should
     * receive. Global.init passes null for activity and classT.
     */
    public static void getData(LoadingProgressInterface activity, Class<?> t, Type classT, String url, final OnJsonSuccessReturnListener handler) {
        HttpJsonProxy.getProxyBuilder().setAction(IHttpProxy.Action.GET).setOnSuccessListener(handler).setURL(url).setClassOfT(t).setTypeOfT(classT)
                .setLoadingProgressActivity(activity).setRequestParams(null).execute();

    }

    /**
     * Same as getData, but POSTs param as the request parameters.
     */
    public static void postData(LoadingProgressInterface activity, Map<String, String> param, Class<?> t, Type classT, String url, final OnJsonSuccessReturnListener handler) {
        HttpJsonProxy.getProxyBuilder().setAction(IHttpProxy.Action.POST).setOnSuccessListener(handler).setURL(url).setClassOfT(t).setTypeOfT(classT)
                .setLoadingProgressActivity(activity).setRequestParams(param).execute();

    }

    /**
     * Each segment is followed by a slash: with Host "h" and segments "api/x" and "5", the result
     * is "h/api/x/5/". A call with no arguments passes an empty array, so it still refreshes and
     * returns BASEURL. Only an explicit null array skips the refresh.
     */
    public static String buildUrl(String... strs){
        String s = BASEURL;
        if(strs!=null){
            // Changes shared state: every later reader of BASEURL, including Global.init, sees the
            // new host.
            if(Global.getGlobalInfo() != null){
                BASEURL = Global.getGlobalInfo().Host + "/";
            }
            StringBuffer sb = new StringBuffer(BASEURL);
            for(String ss:strs){
                sb.append(ss);
                sb.append("/");
            }
            s = sb.toString();
        }
        return s ;
    }

    static ConnectivityManager connectivityManager;

    /** Returns true only when the active, connected network is a mobile data connection. */
    public static boolean checkNetworkStatus(Context context)
    {
        // Fetched from the first caller's context and then reused for the life of the process.
        if (connectivityManager == null)
        {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        final NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();

        // A null active network means no connectivity, so the method falls through to false.
        if (netinfo != null && netinfo.isConnected())
        {
            if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                return true;
            } else
            {return false;
            }
        }

        return false;
    }





}
