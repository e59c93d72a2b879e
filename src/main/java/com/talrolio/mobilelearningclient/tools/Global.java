/*
 * Process-wide static state: the application context, device id, screen size, cached server
 * settings and signed-in user, plus helpers that format durations, detect tablets and show a
 * custom toast. init must run first, because the id and screen code, showToast and SettingUtil all
 * use appContext. Settings and user info are cached in memory and mirrored to ObjectSaveReadUtil
 * storage under GLOBALKEY and USERINFOKEY. The getters fall back to storage when the memory copy
 * is empty, so values saved in an earlier run are available before the network fetch started by
 * init completes.
 */
package com.talrolio.mobilelearningclient.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.mobilelearningclient.MyApplication;
import com.talrolio.mobilelearningclient.R;
import com.talrolio.mobilelearningclient.bean.ClassInfo;
import com.talrolio.mobilelearningclient.bean.GlobalInfo;
import com.talrolio.mobilelearningclient.bean.UserInfo;
import com.talrolio.mobilelearningclient.net.NetUtil;
import com.talrolio.moboplayer.android.nil.lib.net.OnJsonSuccessReturnListener;

import java.util.ArrayList;
import java.util.UUID;

public class Global {
    public static Context appContext;

    public static final String USERINFOKEY = "USERINFOKEY";
    public static final String GLOBALKEY = "GLOBALKEY";
    public static final String APP_TYPE = "1";

    static final boolean isP = true;
    private static GlobalInfo globalInfo;
    private static UserInfo userInfo;
    public static String mobileId;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static ArrayList<ClassInfo> mClasses = new ArrayList<>();//课程列表
    /**
     * Keeps settings requests from overlapping: init sets it when it starts a fetch, and onFinish
     * clears it.
     */
    private static boolean isConnected = false;


    public static void init(final Context context) {
        appContext = context;
        // Each piece is set up only once: a later init with a new context replaces appContext but
        // keeps the existing id and screen size.
        if (mobileId == null) initMobileId();
        if (screenHeight == 0 || screenWidth == 0) initScreenDisplay();
        // Checks the field, not getGlobalInfo, so settings that exist only in storage still
        // trigger a fetch; a fetch already in flight blocks a second one.
        if (globalInfo == null && isConnected == false) {
            isConnected = true;
            // Built from raw BASEURL rather than buildUrl, giving BASEURL + path + "/1" with no
            // trailing slash.
            NetUtil.getData(null, GlobalInfo.class, null, NetUtil.BASEURL + NetUtil.GetGlobalVars + "/" + APP_TYPE, new OnJsonSuccessReturnListener() {
                @Override
                public void onSuccess(Object objDeserialized) {
                    // Replaces the memory copy and persists it, so getGlobalInfo can restore it in
                    // a later run.
                    globalInfo = (GlobalInfo) objDeserialized;
                    ObjectSaveReadUtil<GlobalInfo> objectSaveReadUtil = new ObjectSaveReadUtil<>();
                    objectSaveReadUtil.saveObject(globalInfo, GLOBALKEY);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Cleared in onFinish rather than onSuccess, so the guard is released whenever
                    // the proxy reports completion.
                    isConnected = false;
                }
            });
        }
        // Runs whether or not a fetch started, loading the saved user into memory when none is
        // cached.
        readUserInfo();
    }

    /**
     * Returns the memory copy, or else the stored copy, which then becomes the memory copy. If
     * storage yields null, null is cached, so each later call reads storage again.
     */
    public static GlobalInfo getGlobalInfo() {
        GlobalInfo globalInfo = null;
        if (Global.globalInfo != null) {
            globalInfo = Global.globalInfo;
        } else {
            ObjectSaveReadUtil<GlobalInfo> objectSaveReadUtil = new ObjectSaveReadUtil<>();
            globalInfo = objectSaveReadUtil.readObject(GLOBALKEY);
            Global.globalInfo = globalInfo;
        }
        return globalInfo;
    }

    /**
     * Same memory-then-storage lookup as getGlobalInfo, keyed by USERINFOKEY.
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo = null;
        if (Global.userInfo != null) {
            userInfo = Global.userInfo;
        } else {
            ObjectSaveReadUtil<UserInfo> objectSaveReadUtil = new ObjectSaveReadUtil<>();
            userInfo = objectSaveReadUtil.readObject(USERINFOKEY);
            Global.userInfo = userInfo;
        }
        return userInfo;
    }

    /**
     * Writes storage before memory; passing null also sets the memory copy to null.
     */
    public static void saveUserInfo(UserInfo uinfo) {
        ObjectSaveReadUtil<UserInfo> objectSaveReadUtil = new ObjectSaveReadUtil<>();
        objectSaveReadUtil.saveObject(uinfo, USERINFOKEY);
        userInfo = uinfo;
    }

    /**
     * Like getUserInfo but returns nothing; a user already in memory is never reloaded from
     * storage.
     */
    public static void readUserInfo() {
        if (userInfo == null) {
            ObjectSaveReadUtil<UserInfo> objectSaveReadUtil = new ObjectSaveReadUtil<>();
            userInfo = objectSaveReadUtil.readObject(USERINFOKEY);
        }
    }


    /**
     * Tries sources in order: the telephony device id, then the Android ID, then the saved
     * "mobileId" setting, then a generated id. The result has its dashes stripped and is written
     * back under "mobileId".
     */
    static void initMobileId() {
        TelephonyManager telephonemanage = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
        try {
            // Also treats the literal text "null" as missing.
            if (mobileId == null || mobileId.equals("null"))
                mobileId = telephonemanage.getDeviceId();
            // Falls back to the Android ID, read through MyApplication.currentContext rather than
            // appContext, when the device id is null or equals the fixed string here.
            if (mobileId == null || "00000000000".equals(mobileId))
                mobileId = Settings.Secure.getString(MyApplication.currentContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // Any exception above is only logged; the later fallbacks still run.
            Log.i("error", e.getMessage());
        }
        try {
            if (mobileId == null) mobileId = SettingUtil.readSettingString("mobileId", null);
            if (mobileId == null) mobileId = getUniquePsuedoID();
            // Strips dashes, so a generated UUID's 36 characters become 32 hex digits.
            mobileId = mobileId.replace("-", "");
        } catch (Exception e) {
            Log.i("error", e.getMessage());
        }
        // Written on every call, even when every source above failed.
        SettingUtil.writeSetting("mobileId", mobileId);

    }


    /**
     * 得到全局唯一UUID
     */
    public static String getUniquePsuedoID() {
        // One digit per build field, each field's length modulo 10, after a fixed prefix; for
        // example, a BRAND of "google" (6 characters) contributes 6.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID
                .length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER
                .length() % 10);
        String serial;
        String m_szUniqueID;
        try {
            // Reads SERIAL by reflection. On any failure a constant serial is hashed instead, so
            // the id then depends only on the build fields. Each int hashCode is sign-extended
            // into one 64-bit half of the UUID.
            serial = Build.class.getField("SERIAL").get(null).toString();
            m_szUniqueID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial"; // 随便一个初始化
            m_szUniqueID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        return m_szUniqueID;
    }

    /**
     * Uses appContext set by init; the overload below takes an explicit context instead.
     */
    public static void initScreenDisplay() {
        WindowManager wm = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE));
        Global.screenWidth = wm.getDefaultDisplay().getWidth();
        Global.screenHeight = wm.getDefaultDisplay().getHeight();
    }

    public static void initScreenDisplay(Context context) {
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Global.screenWidth = wm.getDefaultDisplay().getWidth();
        Global.screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Formats seconds as mm:ss, or as hh:mm:ss from one hour up, padding each part to two digits:
     * 75 gives "01:15" and 3725 gives "01:02:05". Hours are not capped, so 360000 gives
     * "100:00:00".
     */
    public static String formatDuring(long second) {
        long hours = second / 3600;
        long minutes = (second % 3600) / 60;
        long seconds = second % 60;
        if (hours == 0)
            return (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
        else
            return (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);

    }

    /**
     * Whether the screen size class is large or bigger.
     */
    public static boolean isTablet(Context context) {
        // The masked size values are ordered, so comparing with >= LARGE also accepts XLARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Inflates my_toast with appContext and shows msg for LENGTH_LONG; it requires init to have
     * set appContext.
     */
    public static void showToast(String msg){
        final View layout = LayoutInflater.from(appContext).inflate( R.layout.my_toast, null);
        TextView view = (TextView)layout.findViewById(R.id.toast_text);
        view.setText(msg);
        Toast toast = new Toast(appContext);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
