/*
 * One volatile flag: resume sets it and pause clears it, whatever fromHost says.
 */
package com.tencent.grobot.system;

/**
 * Whether the host is in front, as its lifecycle reports it.
 */
public class LifeCycle {
    private static volatile boolean resumed;

    public static void resume(boolean fromHost) {
        resumed = true;
    }

    public static void pause(boolean fromHost) {
        resumed = false;
    }
}
