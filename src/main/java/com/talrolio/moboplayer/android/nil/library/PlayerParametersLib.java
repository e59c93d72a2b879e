/*
 * Collects integer player options under fixed key names in one shared instance and flattens them
 * into a single text string. Callers reset it, set each option, then call getParameters; values
 * stay until reset, so options from an earlier setup otherwise carry over.
 */
package com.talrolio.moboplayer.android.nil.library;

import java.util.HashMap;
import java.util.Iterator;

public class PlayerParametersLib {
    private static PlayerParametersLib mPlayerParametersLib = null;

    /**
     * Created on the first call; every caller then shares the same map.
     */
    public static PlayerParametersLib getInstance() {
        if (mPlayerParametersLib == null) {
            mPlayerParametersLib = new PlayerParametersLib();
        }
        return mPlayerParametersLib;
    }

    public static final String audioOnly = "audioOnly";
    public static final String dropInvalidFrame = "dropInvalidFrame";
    public static final String bufferTime = "bufferTime";
    public static final String isLive = "isLive";
    public static final String downloadingPlaying = "downloadingPlaying";
    public static final String subtitleIndex = "subtitleIndex";
    public static final String audioIndex = "audioIndex";

    public static final String timeout = "timeout";
    public static final String cpuCount = "cpuCount";
    public static final String probeSize = "probeSize";
    public static final String decodePriority = "decodePriority";

    public static final String mediacodecDecode = "mediacodecDecode";
    /**
     * Setting a key again overwrites its earlier value, so each key appears once in the output.
     */
    private HashMap<String, Object> parameterMap = new HashMap<String, Object>();

    public void reset() {
        parameterMap.clear();
    }

    public void set(String key, int obj) {
        parameterMap.put(key, obj);
    }

    /**
     * Builds key:value pairs joined by commas, in HashMap iteration order rather than the order of
     * set calls. Example: timeout 30 and cpuCount 4 give timeout:30,cpuCount:4 or the reverse.
     */
    public String getParameters() {
        String retStr = "";
        Iterator iter = parameterMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object mSett = parameterMap.get(key);
            if (mSett != null) {
                retStr += key + ":" + mSett.toString() + ",";
            }
        }
        // Drops the trailing comma; an empty map skips this and returns an empty string.
        if (retStr.contains(",")) {
            retStr = retStr.substring(0, retStr.lastIndexOf(","));
        }
        return retStr;
    }
}
