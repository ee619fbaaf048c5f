/*
 * Writes error-level logs through android.util.Log unless isRelease is set, and drops null or
 * empty messages.
 */
package com.tencent.screenrecorder.utils;

import android.util.Log;

public class Logger {
    
    private static final Boolean isRelease = false;

    public static void e( String Tag, Object Msg){
        if(isRelease){
            return;
        }

        if (Msg==null|| String.valueOf(Msg).isEmpty()){
            return;
        }
        Log.e(Tag, String.valueOf(Msg));
    }
}
