// Stand-in for the live-streaming plugin (the plugin zip's code, which can't be had here): its
// floating player, which keeps the state it is put in.
package com.tencent.estv.floatwindow.service;

public class OverlayUtil {
    /** "shown", "hidden" or "closed". */
    public static volatile String state = "closed";
    /** The last params the game sent the player back with. */
    public static volatile String notified;

    public static String showOverlay(String params) {
        state = "shown";
        return "";
    }

    public static String hideOverlay(String params) {
        state = "hidden";
        return "";
    }

    public static String closeOverlay(String params) {
        state = "closed";
        return "";
    }

    public static String notifyOverlay(String params) {
        notified = params;
        return "";
    }
}
