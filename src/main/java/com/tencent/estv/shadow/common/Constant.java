/*
 * Shared constants: callback result codes, a log prefix, keys for the extras passed when starting
 * or calling into a plugin, the main plugin part key, and numeric ids telling whether a request
 * came from preload, an activity start or a method call.
 */
package com.tencent.estv.shadow.common;

public final class Constant {

    /**
     * Success is 0 and both failure and timeout are negative, so a code below 0 means the call did
     * not succeed.
     */
    public static final int CALLBACK_SUCCESS = 0;
    public static final int CALLBACK_FAIL = -1;
    public static final int CALLBACK_TIMEOUT = -2;

    public static final String LOG_PREFIX = "livesdk_";

    public static final String KEY_PLUGIN_PART_KEY = "KEY_PLUGIN_PART_KEY";

    public static final String KEY_ACTIVITY_CLASSNAME = "KEY_ACTIVITY_CLASSNAME";

    public static final String KEY_CLASSNAME = "KEY_CLASSNAME";

    public static final String KEY_METHOD = "KEY_METHOD";

    public static final String KEY_PARAMS = "KEY_PARAMS";

    public static final String KEY_EXTRAS = "KEY_EXTRAS";

    public static final String KEY_SOURCE = "KEY_SOURCE";

    public static final String KEY_MULTI_PROCESS = "KEY_MULTI_PROCESS";
    public static final String KEY_JUMP_TABID = "KEY_JUMP_TABID";
    /**
     * The string value has no KEY_ prefix, even though the constant name has one.
     */
    public static final String KEY_PLUGIN_ZIP_PATH = "PLUGIN_ZIP_PATH";

    public static final String KEY_OPEN_URL = "KEY_OPEN_URL";

    public static final String PART_KEY_PLUGIN_MAIN_APP = "shadow-app";

    public static final int FROM_ID_PRELOAD = 1000;

    public static final int FROM_ID_START_ACTIVITY = 1002;

    public static final int FROM_ID_CALL_METHOD = 1003;
}
