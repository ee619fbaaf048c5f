/*
 * Holds only the flag, fixed at construction, that says whether the session uses the assistant's
 * own activity.
 */
package com.tencent.grobot.biz;

/**
 * One use of the assistant: shown in the host's window or in the assistant's own activity.
 */
public class Session {
    private final boolean newActivity;

    public Session(boolean newActivity) {
        this.newActivity = newActivity;
    }

    public boolean isNewActivity() {
        return newActivity;
    }
}
