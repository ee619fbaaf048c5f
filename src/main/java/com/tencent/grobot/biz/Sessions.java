/*
 * A static concurrent map shared by the whole process.
 */
package com.tencent.grobot.biz;

import java.util.concurrent.ConcurrentHashMap;

/** The assistant's sessions by key ("current_session" is the one in front). */
public class Sessions {
    private static final ConcurrentHashMap<String, Session> sessions = new ConcurrentHashMap<>();

    public static Session get(String key) {
        return sessions.get(key);
    }

    public static void put(String key, Session session) {
        // ConcurrentHashMap rejects null values, so putting null removes the key instead.
        if (session == null) sessions.remove(key); else sessions.put(key, session);
    }
}
