/*
 * Static relays that pass the host Activity's lifecycle, intent, permission and focus callbacks to
 * the WXLivePush singleton. A host calls each one from its matching Activity callback so the live
 * push layer sees these events.
 */
package com.tencent.wx.gamelive;

import android.content.Intent;

public class WxGameLifeCycle {

    //android页面生命周期相关的回调，由上层传递
    public static void onResume(Intent intent) {
        WXLivePush.sharedInstance().onResume(intent);
    }

    /**
     * The no-argument form forwards a null Intent, so WXLivePush.onResume has to accept null.
     */
    public static void onResume() {
        WXLivePush.sharedInstance().onResume(null);
    }

    public static void onNewIntent(Intent intent) {
        WXLivePush.sharedInstance().onNewIntent(intent);
    }

    public static void onPause() {
        WXLivePush.sharedInstance().onPause();
    }

    public static void onDestroy() {
        WXLivePush.sharedInstance().onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        WXLivePush.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        WXLivePush.sharedInstance().onWindowFocusChanged(hasFocus);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WXLivePush.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
