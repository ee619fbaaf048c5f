/*
 * Reaches whichever game engine runtime is present by reflection, so the code compiles without any
 * engine library. One method locates the current Activity and caches it in a static field; two
 * others push a message into Unity or evaluate a script in Cocos. Reflective failures are
 * swallowed, printed at most, and show up only as a null Activity or a false return.
 */
package com.tencent.wx.gamelive.util;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GameEngineUtils {

    /**
     * Shared cache for getActivity. set_activity can seed or overwrite it, and once it is non-null
     * it is returned for any engineType.
     */
    private static Activity _activity = null;

    public static void set_activity(Activity activity) {
        _activity = activity;
    }

    // engineType: 0 = Unity, 1 = Cocos, 2 = Unreal
    public static Activity getActivity(int engineType) {
        // Lookup runs only while the cache is empty. An unknown engineType or a caught failure
        // leaves it null, so the next call tries again.
        if ( _activity ==null){
            try {
            if (engineType == 0) {
                Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field currentActivityField = unityPlayerClass.getDeclaredField("currentActivity");
                // The field is static, so the Class argument passed to get is ignored.
                _activity = (Activity) currentActivityField.get(unityPlayerClass);
            } else if  (engineType == 1) {
                Class cocosPlayerClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
                Method currentActivity = cocosPlayerClass.getMethod("getContext");
                _activity = (Activity) currentActivity.invoke(cocosPlayerClass);
            } else if  (engineType == 2) {

                Class ue4PlayerClass = Class.forName("com.epicgames.ue4.GameActivity");

                Method currentActivity = ue4PlayerClass.getMethod("getBaseContext");
                _activity = (Activity) currentActivity.invoke(ue4PlayerClass);

            }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return _activity;
    }


    public static boolean callUnity(String path, String method, String msg){
        boolean bSucc = false;
        try {
            Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method unitySendMessage = unityPlayerClass.getMethod("UnitySendMessage",String.class,String.class,String.class);

            // The first argument is ignored for a static method. True means only that the call
            // returned without throwing, not that the engine handled the message.
            unitySendMessage.invoke(unityPlayerClass,path,method,msg);
            bSucc = true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {

        }

        return bSucc;
    }


    public static boolean callCocos(String script){
        boolean bSucc = false;
        try {
            Class cocosPlayerClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");

            Method evalString = cocosPlayerClass.getMethod("evalString",String.class);
            evalString.invoke(cocosPlayerClass,script);
            bSucc = true;

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {

        }
        return bSucc;
    }

}
