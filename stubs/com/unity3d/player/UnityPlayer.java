// Stand-in for Unity's UnityPlayer (the engine and host, which can't be had here): it keeps the
// current activity and prints each message sent to the C# side, keeping it where tests can read it.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "object.method(message)", in the order sent. */
    public static final List<String> messages = new ArrayList<>();

    /**
     * No GameObject's method runs here, unlike Unity, which invokes it with msg.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + "(" + msg + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
