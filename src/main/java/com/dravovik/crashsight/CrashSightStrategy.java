package com.dravovik.crashsight;

/** The crash module's settings from the game. */
public class CrashSightStrategy {
    /** The game's crash callback, handed to the crash handlers. */
    public static class a {
    }
}
