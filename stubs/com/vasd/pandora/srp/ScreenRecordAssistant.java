// Stand-in for the screen-record assistant SDK (screen capture, outside code): its hooks do
// nothing here.
package com.vasd.pandora.srp;

import android.content.Intent;

public class ScreenRecordAssistant {
    public static void onRecorderTrigger(boolean trigger) {}

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
