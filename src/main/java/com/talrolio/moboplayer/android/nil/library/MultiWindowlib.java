/*
 * Keeps track of floating player windows. createNewWindow builds each window, passes it any
 * registered listener and, when asked, tiles it below the current window, starting a new column at
 * the top once the next window would pass the screen's bottom edge. Every window goes into
 * windowList in creation order, but only tiled ones become currentWindowCreateLib, the anchor for
 * the next placement. The close methods remove views and keep the anchor in step with the list.
 */
package com.talrolio.moboplayer.android.nil.library;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * 小窗口列表
 *
 */
public class MultiWindowlib {
    /**
     * Anchor for tiling: the last window created with isOneOfWindowList true, or after
     * closeLastWindow the newest remaining window; null when there is none.
     */
    WindowCreateLib currentWindowCreateLib = null;
    ArrayList<WindowCreateLib> windowList = null;

    WindowCreateLib.PlayerWindowListener playerWindowListener = null;


    public MultiWindowlib() {
        windowList = new ArrayList<WindowCreateLib>();
    }

    /**
     * 创建小窗
     *
     * @param mPlayerStateData
     * @param hasPlayerActivityFinished
     * @param hasSoftDecodeEnabled
     * @param isOneOfWindowList         如果是true则接在当前窗口之后排列并成为当前窗口，否则不参与排列
     * @return
     */
    public WindowCreateLib createNewWindow(Context con, PlayerStateData mPlayerStateData,
                                           boolean hasPlayerActivityFinished, boolean hasSoftDecodeEnabled, boolean isOneOfWindowList) {
        WindowCreateLib mWindowCreateLib = new WindowCreateLib(con, mPlayerStateData, hasPlayerActivityFinished, hasSoftDecodeEnabled);
        if (playerWindowListener != null) {
            mWindowCreateLib.setPlayerWindowListener(playerWindowListener);
        }

        // Windows outside the tiling keep their default position and never become the anchor, but
        // are still stored so the close methods remove them.
        if (isOneOfWindowList) {
            if (currentWindowCreateLib != null) {
                int mHeight = 0;
                if (currentWindowCreateLib.miniVideoHeight == 0) {// 视频高度未知时使用最小高度
                    mHeight = currentWindowCreateLib.minHeight;
                } else {
                    mHeight = currentWindowCreateLib.miniVideoHeight;
                }
                // The next slot starts at the anchor's bottom edge. Example: anchor y 100,
                // miniVideoHeight 0 and minHeight 200 give currentY 300; a new window with
                // miniVideoHeight 240 has its midpoint at 420, which fits a 1920-pixel screen, so
                // it goes at the anchor's x and y 300.
                int currentY = currentWindowCreateLib.mWindowParams.y + mHeight;
                int thisWindowHeightYaxis = currentY + mWindowCreateLib.miniVideoHeight / 2;

                // con must be an Activity whenever a tiled window already exists; the first tiled
                // window skips this and keeps its default position.
                int screenHeight = getScreenHeight((Activity) con);
                // Only the new window's vertical midpoint is tested, so a window may hang partly
                // below the screen.
                if (thisWindowHeightYaxis > screenHeight) {
                    mWindowCreateLib.mWindowParams.y = 0;
                    // The next column starts one window width right of the current window's x.
                    mWindowCreateLib.mWindowParams.x = currentWindowCreateLib.mWindowParams.x + currentWindowCreateLib.miniVideoWidth;
                } else {
                    mWindowCreateLib.mWindowParams.x = currentWindowCreateLib.mWindowParams.x;
                    mWindowCreateLib.mWindowParams.y = currentY;
                }
            }
            currentWindowCreateLib = mWindowCreateLib;
        }
        windowList.add(mWindowCreateLib);
        return mWindowCreateLib;
    }

    int getScreenHeight(Activity act) {

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 关闭小窗列表
     */
    public void closeAllWindow() {
        for (WindowCreateLib w : windowList) {
            if (w != null) {
                w.removeView();
            }
        }
        // With the anchor cleared, the next tiled window starts at its default position rather
        // than below a removed window.
        windowList.clear();
        currentWindowCreateLib = null;
    }

    /**
     * 关闭最后一次添加的小窗口
     */
    public void closeLastWindow() {

        // Does nothing on an empty list.
        if (windowList.size() >= 1) {
            int size = windowList.size();
            windowList.get(size - 1).removeView();
            windowList.remove(size - 1);

            if (windowList.size() >= 1) {
                // The new anchor is the newest remaining window, even one created outside the
                // tiling.
                currentWindowCreateLib = windowList.get(windowList.size() - 1);
            } else {
                currentWindowCreateLib = null;
            }
        }
    }

    /**
     * 获取播放列表
     *
     * @return
     */
    public ArrayList<PlayerStateData> getPlayerStateDataList() {
        // Builds a fresh list in creation order, with one entry per window, untiled ones included.
        ArrayList<PlayerStateData> playerStateList = new ArrayList<PlayerStateData>();
        for (WindowCreateLib w : windowList) {
            playerStateList.add(w.mPlayerStateData);
        }
        return playerStateList;

    }

    /**
     * 状态切换回调
     *
     * @param l
     */
    public void setPlayerWindowListener(WindowCreateLib.PlayerWindowListener l) {
        // Only windows created afterwards receive this listener.
        playerWindowListener = l;
    }


}
