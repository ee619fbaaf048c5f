/*
 * Keeps remotely delivered settings as typed items, each with a map key, a default and a current
 * value, and refreshes them all from a key-to-string map. onHandleStrategyReceived parses each
 * item declared here by its type, then stores the raw map as JSON on ComInfoManager, then pushes a
 * few values into other components. Items are static fields, so their values are shared
 * process-wide, and the singleton only gives access to the instance methods. A null or empty map,
 * or a missing key, resets the affected items to their defaults rather than keeping earlier
 * values.
 */
package com.dravovik.crashsight.crashreport.crash.cc;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.common.db.DbManager;
import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.utils.AsyncTaskHandler;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.crash.CrashManager;

import java.util.Map;

import org.json.JSONObject;

public class CcStrategy {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static CcStrategy sInstance = new CcStrategy();

    /**
     * A key, a default and a mutable current value; the current value starts equal to the default
     * and is overwritten by the parse methods on every map received.
     */
    public static class StrategyItem<T> {
        private final String key;
        private final T defaultValue;
        /**
         * Not final and not synchronized, so readers on other threads may see a value from before
         * or after the latest map.
         */
        private T value;

        public StrategyItem(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    public static CcStrategy getInstance() {
        return sInstance;
    }

    /**
     * Each item's key is the exact string looked up in the received map, including short keys such
     * as "B29"; renaming a key changes which map entry feeds the item.
     */
    public static final StrategyItem<Boolean> IS_CRASHSIGHT_DISABLE = new StrategyItem<>("KEY_CRASHSIGHT_DISABLE", false);
    public static final StrategyItem<Boolean> IS_OPEN_UPLOAD_MMAP = new StrategyItem<>("B29", false);
    public static final StrategyItem<Boolean> IS_OPEN_SIGKILL_MONITORING = new StrategyItem<>("AOS_KEY_SIGKILL_ENABLE", false);
    public static final StrategyItem<Boolean> IS_OPEN_UNITY_UP_CLOSE_JAVA = new StrategyItem<>("B30", true);
    public static final StrategyItem<Boolean> IS_OPEN_UNITY_UP_JAVA_USE_FILTER = new StrategyItem<>("B31", false);
    public static final StrategyItem<Boolean> IS_OPEN_CATCH_MONO_STACK = new StrategyItem<>("B32", false);
    public static final StrategyItem<Boolean> IS_OPEN_SMALLEST_DUMP = new StrategyItem<>("AOS_KEY_SMALLEST_DUMP_ENABLE", false);
    public static final StrategyItem<Boolean> IS_OPEN_ABORT_MSG = new StrategyItem<>("AOS_KEY_ABORT_MSG_ENABLE", false);
    public static final StrategyItem<Boolean> IS_OPEN_LR_TRACE = new StrategyItem<>("AOS_KEY_LRTRACE_ENABLE", false);
    public static final StrategyItem<Boolean> IS_OPEN_MODULE_NAME_OMIT = new StrategyItem<>("AOS_KEY_MODULE_NAME_OMIT", false);

    /**
     * Integer defaults apply whenever the key is absent or the map is null or empty.
     */
    public static final StrategyItem<Integer> ROUTINE_INTERVAL_IN_SEC = new StrategyItem<>("AOS_KEY_ROUTINE_INTERVAL_IN_SEC", 2);
    public static final StrategyItem<Integer> TRIM_MEMORY_LEVEL_INTERVAL_IN_SEC = new StrategyItem<>("AOS_KEY_TRIM_MEMORY_LEVEL_INTERVAL_IN_SEC", 2);
    public static final StrategyItem<Boolean> IS_OPEN_HANDLE_ANR_SIG_QUIT = new StrategyItem<>("AOS_KEY_HANDLE_ANR_SIG_QUIT_ENABLE", true);
    public static final StrategyItem<Integer> DUMP_MEMORY_INFO_MAX_COUNT = new StrategyItem<>("AOS_KEY_DUMP_MEMORY_INFO_MAX_COUNT", 30);

    public static final StrategyItem<Boolean> IS_OPEN_ANR = new StrategyItem<>("AOS_KEY_ANR_ENABLE", true);
    public static final StrategyItem<Boolean> IS_ANR_DUMP_NATIVE_STACK = new StrategyItem<>("AOS_KEY_ANR_DUMP_NATIVE", false);
    public static final StrategyItem<Boolean> IS_ANR_CHECK_PROCESS_STATE = new StrategyItem<>("AOS_KEY_ANR_CHECK_STATE", true);
    public static final StrategyItem<Integer> ANR_MSG_TIME_THRESHOLD = new StrategyItem<>("AOS_KEY_ANR_CHECK_MSG_TIME", 10);
    public static final StrategyItem<Boolean> IS_OPEN_WATCHDOG = new StrategyItem<>("AOS_KEY_ANR_WATCHDOG_ENABLE", false);

    public static final StrategyItem<Boolean> IS_ENABLE_ASYNC_REPORT_EXCEPTION = new StrategyItem<>("AOS_KEY_ENABLE_ASYNC_REPORT_EXCEPTION", true);
    /**
     * The default has the low six bits set (0x3F is 63).
     */
    public static final StrategyItem<Integer> CALLBACK_TYPE = new StrategyItem<>("AOS_KEY_CALLBACK_TYPE", 0x3F);
    public static final StrategyItem<Boolean> IS_GENERATE_CRASH_MINIDUMP = new StrategyItem<>("AOS_KEY_GENERATE_CRASH_MINIDUMP", false);
    /**
     * Default is 3 * 1024 * 1024 = 3145728.
     */
    public static final StrategyItem<Integer> MAX_MINIDUMP_FILE_SIZE = new StrategyItem<>("AOS_KEY_MAX_MINIDUMP_FILE_SIZE", 3 * 1024 * 1024);

    public static final StrategyItem<Boolean> IS_ENABLE_CRASH_UPLOAD_ATTACHMENT = new StrategyItem<>("AOS_KEY_ENABLE_CRASH_UPLOAD_ATTACHMENT", true);
    public static final StrategyItem<Integer> CRASH_UPLOAD_ATTACHMENT_RETRY_FILE_NUM = new StrategyItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_RETRY_FILE_NUM", 1);
    public static final StrategyItem<Integer> CRASH_UPLOAD_ATTACHMENT_TIMEOUT = new StrategyItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_TIMEOUT", 15000);
    public static final StrategyItem<Integer> CRASH_UPLOAD_ATTACHMENT_NETWORK_TYPE = new StrategyItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_NETWORK_TYPE", 0);
    public static final StrategyItem<Integer> CRASH_UPLOAD_ATTACHMENT_SIZE = new StrategyItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_SIZE", 10);
    public static final StrategyItem<Integer> CRASH_UPLOAD_ATTACHMENT_BLOCK_SIZE = new StrategyItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_BLOCK_SIZE", 1);
    public static final StrategyItem<Boolean> IS_ENABLE_CRASH_UPLOAD_ATTACHMENT_TRUNCATE = new StrategyItem<>("AOS_KEY_CRASH_UPLOAD_IS_TRUNCATE_ATTACHMENT", false);

    /**
     * These string items default to null, so a reader must handle null whenever the key was not
     * sent.
     */
    public static final StrategyItem<String> SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_ID = new StrategyItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_ID", null);
    public static final StrategyItem<String> SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_VERSION = new StrategyItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_VERSION", null);
    public static final StrategyItem<String> SINGLE_CRASH_UPLOAD_ATTACHMENT_EXP_UID = new StrategyItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_EXP_UID", null);
    public static final StrategyItem<String> SINGLE_CRASH_UPLOAD_ATTACHMENT_PATH = new StrategyItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_PATH", null);
    public static final StrategyItem<Boolean> SINGLE_CRASH_UPLOAD_ATTACHMENT_FORCE = new StrategyItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_FORCE", false);

    public static final StrategyItem<Boolean> ENABLE_LOG_STATICS = new StrategyItem<>("AOS_KEY_ENABLE_LOG_STATICS", true);
    public static final StrategyItem<Integer> LOG_STATICS_INTERVAL = new StrategyItem<>("AOS_KEY_LOG_STATICS_INTERVAL", 0);

    public static final StrategyItem<Boolean> USER_ERROR_REPORT_ENABLE = new StrategyItem<>("AOS_KEY_USER_ERROR_REPORT_ENABLE", true);
    public static final StrategyItem<Boolean> IS_MERGE_IMPROVE = new StrategyItem<>("AOS_KEY_MERGE_IMPROVE", true);
    public static final StrategyItem<Integer> UPLOAD_ERROR_MAX_WAIT_NUM = new StrategyItem<>("AOS_KEY_UPLOAD_ERROR_MAX_WAIT_NUM", 1000);
    public static final StrategyItem<Integer> UPLOAD_ERROR_DROP_THRESHOLD = new StrategyItem<>("AOS_KEY_UPLOAD_ERROR_DROP_THRESHOLD", 0);
    public static final StrategyItem<Integer> UPLOAD_ERROR_STACK_HASH_MAP_SIZE = new StrategyItem<>("AOS_KEY_UPLOAD_ERROR_STACK_HASH_MAP_SIZE", 200);
    /**
     * Filled by parseStrArray, which splits the received string on ';'; null when the key is
     * absent.
     */
    public static final StrategyItem<String[]> UPLOAD_ERROR_DISABLE_TYPE = new StrategyItem<>("AOS_KEY_UPLOAD_ERROR_DISABLE_TYPE", null);
    public static final StrategyItem<Boolean> UPLOAD_ERROR_KEEP_UPLOADED_MERGE_RECORD = new StrategyItem<>("AOS_KEY_UPLOAD_ERROR_KEEP_UPLOADED_MERGE_RECORD", false);
    public static final StrategyItem<Integer> UPLOAD_ERROR_MAP_FLUSH_INTERVAL = new StrategyItem<>("AOS_KEY_UPLOAD_ERROR_MAP_FLUSH_INTERVAL", 5);
    public static final StrategyItem<Integer> UPLOAD_ERROR_HASH_FLUSH_TIMES = new StrategyItem<>("AOS_KEY_UPLOAD_ERROR_HASH_FLUSH_TIMES", 20);
    public static final StrategyItem<Integer> UPLOAD_ERROR_HASH_FLUSH_INTERVAL = new StrategyItem<>("AOS_KEY_UPLOAD_ERROR_HASH_FLUSH_INTERVAL", 2);

    public static final StrategyItem<String> CRASH_FILTER = new StrategyItem<>("AOS_KEY_CRASH_FILTER", null);
    public static final StrategyItem<String> CRASH_REGULAR_FILTER = new StrategyItem<>("AOS_KEY_CRASH_REGULAR_FILTER", null);

    /**
     * Default is -1 rather than 0, so a reader can tell "not set" apart from a zero value.
     */
    public static final StrategyItem<Integer> CALL_BACK_MAX_TIME = new StrategyItem<>("AOS_KEY_CALLBACK_MAX_TIME", -1);
    public static final StrategyItem<Boolean> DISABLE_LOGCAT = new StrategyItem<>("AOS_KEY_DISABLE_LOGCAT", false);
    public static final StrategyItem<Boolean> FORCE_DEBUG = new StrategyItem<>("AOS_KEY_FORCE_DEBUG", false);
    public static final StrategyItem<Boolean> ENABLE_ERROR_UPLOAD_FREQUENCY_CONTROL = new StrategyItem<>("AOS_KEY_ENABLE_ERROR_UPLOAD_FREQUENCY_CONTROL", false);
    public static final StrategyItem<Integer> ERROR_UPLOAD_FREQUENCY = new StrategyItem<>("AOS_KEY_ERROR_UPLOAD_FREQUENCY", 10);
    public static final StrategyItem<Boolean> UPLOAD_FD = new StrategyItem<>("AOS_KEY_UPLOAD_FD", false);
    public static final StrategyItem<Boolean> UPLOAD_STACK_SIZE = new StrategyItem<>("AOS_KEY_UPLOAD_STACK_SIZE", false);
    public static final StrategyItem<Integer> LOGCAT_BUFFER_SIZE = new StrategyItem<>("AOS_KEY_LOGCAT_BUFFER_SIZE", 0);
    public static final StrategyItem<Boolean> IS_ENABLE_ERROR_UPLOAD_ATTACHMENT = new StrategyItem<>("AOS_KEY_IS_ENABLE_ERROR_UPLOAD_ATTACHMENT", false);
    public static final StrategyItem<Integer> ERROR_UPLOAD_ATTACHMENT_INTERVAL = new StrategyItem<>("AOS_KEY_ERROR_UPLOAD_ATTACHMENT_INTERVAL", 60);
    public static final StrategyItem<Integer> MAX_CUSTOM_ERROR_TYPES = new StrategyItem<>("AOS_KEY_MAX_CUSTOM_ERROR_TYPES", 10);
    public static final StrategyItem<Integer> BACKGROUND_ANR_DUMP_TYPE = new StrategyItem<>("AOS_KEY_BACKGROUND_ANR_DUMP_TYPE", 0);
    public static final StrategyItem<Boolean> ENABLE_GWP_ASAN = new StrategyItem<>("AOS_KEY_ENABLE_GWP_ASAN", false);
    public static final StrategyItem<Boolean> ENABLE_MTE = new StrategyItem<>("AOS_KEY_ENABLE_MTE", false);
    public static final StrategyItem<Boolean> ENABLE_JAVA_STACK = new StrategyItem<>("AOS_KEY_ENABLE_JAVA_STACK", true);
    public static final StrategyItem<Boolean> ENABLE_UPLOAD_MEMORY_NEAR_REGISTER = new StrategyItem<>("AOS_KEY_ENABLE_UPLOAD_MEMORY_NEAR_REGISTER", true);
    public static final StrategyItem<Integer> USE_TCP = new StrategyItem<>("AOS_KEY_USE_TCP", 0);
    public static final StrategyItem<Boolean> ANR_TRACE_GET_UUID = new StrategyItem<>("AOS_KEY_ANR_TRACE_GET_UUID", true);
    public static final StrategyItem<Integer> FD_MONITOR_INTERVAL = new StrategyItem<>("AOS_KEY_FD_MONITOR_INTERVAL", 0);
    public static final StrategyItem<Integer> FD_MONITOR_LIMIT = new StrategyItem<>("AOS_KEY_FD_MONITOR_LIMIT", 0);
    public static final StrategyItem<Integer> FD_MONITOR_DUMP_TYPE = new StrategyItem<>("AOS_KEY_FD_MONITOR_DUMP_TYPE", -1);
    public static final StrategyItem<String[]> BUFFER_MAPS_SO_NAMES = new StrategyItem<>("AOS_KEY_BUFFER_MAPS_SO_NAMES", null);
    public static final StrategyItem<Boolean> ENABLE_USERINFO_LITE = new StrategyItem<>("AOS_KEY_ENABLE_USERINFO_LITE", true);

    /**
     * Turns the string under the item's key into a boolean. Only the exact string "1" gives true,
     * so "true", "yes" or "0" all give false; a missing key gives the default.
     */
    private void parseBoolean(Map<String, String> map, StrategyItem<Boolean> item) {
        // A null or empty map, or an item without a key, resets the item to its default, so an
        // empty delivery undoes every earlier remote setting.
        if (map == null || map.size() == 0 || item.getKey() == null) {
            item.setValue(item.getDefaultValue());
            return;
        }
        String val = map.get(item.getKey());
        boolean value;
        if (val != null) {
            value = val.equals("1");
        } else {
            // Auto-unboxing of the Boolean default; every Boolean item here has a non-null
            // default, so this does not throw for them.
            value = item.getDefaultValue();
        }
        item.setValue(value);
    }

    /**
     * Parses the value as a decimal int. A missing key gives the default; a non-numeric or
     * out-of-range string makes Integer.parseInt throw NumberFormatException.
     */
    private void parseInt(Map<String, String> map, StrategyItem<Integer> item) {
        if (map == null || map.size() == 0 || item.getKey() == null) {
            item.setValue(item.getDefaultValue());
            return;
        }
        String val = map.get(item.getKey());
        int value;
        if (val != null) {
            // An exception here leaves the caller, so items after this one in
            // onHandleStrategyReceived keep their previous values and the save and apply steps do
            // not run. Example: "10" gives 10, but "10s" throws.
            value = Integer.parseInt(val);
        } else {
            value = item.getDefaultValue();
        }
        item.setValue(value);
    }

    /**
     * Copies the string as it is, with no trimming; a missing key falls back to the default, which
     * is null for each String item declared here.
     */
    private void parseString(Map<String, String> map, StrategyItem<String> item) {
        if (map == null || map.size() == 0 || item.getKey() == null) {
            item.setValue(item.getDefaultValue());
            return;
        }
        String val = map.get(item.getKey());
        if (val == null) {
            val = item.getDefaultValue();
        }
        item.setValue(val);
    }

    /**
     * Splits the value on ';' into an array; a missing key gives the default.
     */
    private void parseStrArray(Map<String, String> map, StrategyItem<String[]> item) {
        if (map == null || map.size() == 0 || item.getKey() == null) {
            item.setValue(item.getDefaultValue());
            return;
        }
        String val = map.get(item.getKey());
        String[] value;
        if (val != null) {
            // String.split drops trailing empty pieces, so "a;;b;;" gives ["a", "", "b"], while an
            // empty string gives an array holding one empty string.
            value = val.split(";");
        } else {
            value = item.getDefaultValue();
        }
        item.setValue(value);
    }

    /**
     * Entry point for a newly received strategy map. The parse calls go item by item in a fixed
     * order, so an exception in one parseInt stops the later items and skips saving and applying.
     */
    public void onHandleStrategyReceived(Map<String, String> map) {
        parseBoolean(map, IS_CRASHSIGHT_DISABLE);
        parseBoolean(map, IS_OPEN_UPLOAD_MMAP);
        parseBoolean(map, IS_OPEN_SIGKILL_MONITORING);
        parseBoolean(map, IS_OPEN_UNITY_UP_CLOSE_JAVA);
        parseBoolean(map, IS_OPEN_UNITY_UP_JAVA_USE_FILTER);
        parseBoolean(map, IS_OPEN_CATCH_MONO_STACK);

        parseBoolean(map, IS_OPEN_SMALLEST_DUMP);
        parseBoolean(map, IS_OPEN_ABORT_MSG);
        parseBoolean(map, IS_OPEN_LR_TRACE);

        parseInt(map, ROUTINE_INTERVAL_IN_SEC);
        parseInt(map, TRIM_MEMORY_LEVEL_INTERVAL_IN_SEC);
        parseInt(map, DUMP_MEMORY_INFO_MAX_COUNT);
        parseBoolean(map, IS_OPEN_MODULE_NAME_OMIT);

        parseBoolean(map, IS_OPEN_ANR);
        parseBoolean(map, IS_OPEN_HANDLE_ANR_SIG_QUIT);
        parseBoolean(map, IS_OPEN_WATCHDOG);
        parseBoolean(map, IS_ANR_CHECK_PROCESS_STATE);
        parseBoolean(map, IS_ANR_DUMP_NATIVE_STACK);
        parseInt(map, ANR_MSG_TIME_THRESHOLD);

        parseBoolean(map, IS_ENABLE_ASYNC_REPORT_EXCEPTION);
        parseInt(map, CALLBACK_TYPE);

        parseBoolean(map, IS_ENABLE_CRASH_UPLOAD_ATTACHMENT);
        parseInt(map, CRASH_UPLOAD_ATTACHMENT_RETRY_FILE_NUM);
        parseInt(map, CRASH_UPLOAD_ATTACHMENT_TIMEOUT);
        parseInt(map, CRASH_UPLOAD_ATTACHMENT_NETWORK_TYPE);
        parseInt(map, CRASH_UPLOAD_ATTACHMENT_SIZE);
        parseInt(map, CRASH_UPLOAD_ATTACHMENT_BLOCK_SIZE);
        parseBoolean(map, IS_ENABLE_CRASH_UPLOAD_ATTACHMENT_TRUNCATE);

        parseString(map, SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_ID);
        parseString(map, SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_VERSION);
        parseString(map, SINGLE_CRASH_UPLOAD_ATTACHMENT_EXP_UID);
        parseString(map, SINGLE_CRASH_UPLOAD_ATTACHMENT_PATH);
        parseBoolean(map, SINGLE_CRASH_UPLOAD_ATTACHMENT_FORCE);

        parseBoolean(map, ENABLE_LOG_STATICS);
        parseInt(map, LOG_STATICS_INTERVAL);

        parseBoolean(map, USER_ERROR_REPORT_ENABLE);
        parseBoolean(map, IS_MERGE_IMPROVE);
        parseInt(map, UPLOAD_ERROR_MAX_WAIT_NUM);
        parseInt(map, UPLOAD_ERROR_DROP_THRESHOLD);
        parseInt(map, UPLOAD_ERROR_STACK_HASH_MAP_SIZE);
        parseStrArray(map, UPLOAD_ERROR_DISABLE_TYPE);
        parseBoolean(map, UPLOAD_ERROR_KEEP_UPLOADED_MERGE_RECORD);

        parseInt(map, UPLOAD_ERROR_MAP_FLUSH_INTERVAL);
        parseInt(map, UPLOAD_ERROR_HASH_FLUSH_TIMES);
        parseInt(map, UPLOAD_ERROR_HASH_FLUSH_INTERVAL);

        parseString(map, CRASH_FILTER);
        parseString(map, CRASH_REGULAR_FILTER);

        parseInt(map, CALL_BACK_MAX_TIME);
        parseBoolean(map, DISABLE_LOGCAT);
        parseBoolean(map, FORCE_DEBUG);
        parseBoolean(map, ENABLE_ERROR_UPLOAD_FREQUENCY_CONTROL);
        parseInt(map, ERROR_UPLOAD_FREQUENCY);
        parseInt(map, MAX_CUSTOM_ERROR_TYPES);
        parseBoolean(map, UPLOAD_FD);
        parseBoolean(map, UPLOAD_STACK_SIZE);
        parseInt(map, LOGCAT_BUFFER_SIZE);
        parseBoolean(map, IS_ENABLE_ERROR_UPLOAD_ATTACHMENT);
        parseInt(map, ERROR_UPLOAD_ATTACHMENT_INTERVAL);
        parseInt(map, BACKGROUND_ANR_DUMP_TYPE);
        parseBoolean(map, ENABLE_GWP_ASAN);
        parseBoolean(map, ENABLE_MTE);
        parseBoolean(map, ENABLE_JAVA_STACK);
        parseBoolean(map, IS_GENERATE_CRASH_MINIDUMP);
        parseInt(map, MAX_MINIDUMP_FILE_SIZE);
        parseBoolean(map, ENABLE_UPLOAD_MEMORY_NEAR_REGISTER);
        parseInt(map, USE_TCP);
        parseBoolean(map, ANR_TRACE_GET_UUID);
        parseInt(map, FD_MONITOR_INTERVAL);
        parseInt(map, FD_MONITOR_LIMIT);
        parseInt(map, FD_MONITOR_DUMP_TYPE);
        parseStrArray(map, BUFFER_MAPS_SO_NAMES);
        parseBoolean(map, ENABLE_USERINFO_LITE);

        // Saving and applying come after all parsing, so applyCurrentStrategy reads the values
        // just parsed from this map.
        saveCurrentStrategy(map);
        applyCurrentStrategy();
    }

    /**
     * Stores every entry of the raw map, including keys that no item declares, as a JSON string on
     * ComInfoManager.strategyStr. A null map leaves strategyStr unchanged; an empty map stores
     * "{}".
     */
    private void saveCurrentStrategy(Map<String, String> params) {
        if (params == null) {
            return;
        }
        ComInfoManager comInfo = ComInfoManager.getInstance();
        if (comInfo != null) {
            JSONObject strategyJo = new JSONObject();
            for (String key : params.keySet()) {
                try {
                    strategyJo.put(key, params.get(key));
                } catch (Throwable e) {
                    ELog.error("strategy json add failed:" + key);
                }
            }
            // Replaces the previous value completely rather than merging with it.
            comInfo.strategyStr = strategyJo.toString();
            ELog.debug("strategyStr = " + comInfo.strategyStr);
        }
    }

    /**
     * Pushes parsed values into other components. It runs after every map received, so each
     * setting here takes effect again each time.
     */
    private void applyCurrentStrategy() {
        // The wait-list limit is set on every call, including back to the default of 1000 when the
        // key is absent.
        AsyncTaskHandler.getInstance().setMaxNumInWaitList(UPLOAD_ERROR_MAX_WAIT_NUM.getValue());
        // Only turns debug mode on; a later map with the flag off does not call setDebug(false),
        // so debug stays on once enabled.
        if (FORCE_DEBUG.getValue()) {
            CrashReport.setDebug(true);
            ELog.error("Cloud control opens debug mode!");
        }

        // USE_TCP selects what is persisted: 1 stores the bytes of "enable" and 2 stores the bytes
        // of "disable", under a key built from "NOT_USE_TCP_" plus the app id. Any other value,
        // including the default 0, writes nothing and leaves any earlier stored value in place.
        if (USE_TCP.getValue() == 1) {
            DbManager db = DbManager.getInstance();
            if (db != null) {
                // Uses the platform default charset for the bytes, and the pref key changes with
                // the app id reported by ComInfoManager.
                db.savePref(1004, "NOT_USE_TCP_" + ComInfoManager.getInstance().getAppId(), "enable".getBytes(), null, true);
            }
        } else if (USE_TCP.getValue() == 2) {
            DbManager db = DbManager.getInstance();
            if (db != null) {
                db.savePref(1004, "NOT_USE_TCP_" + ComInfoManager.getInstance().getAppId(), "disable".getBytes(), null, true);
            }
        }

        // Only a positive size changes the limit; 0 or a negative value leaves
        // MAX_CRASH_LOG_LENGTH as it was, including any size applied by an earlier map.
        if (LOGCAT_BUFFER_SIZE.getValue() > 0) {
            // Shifting left by 10 multiplies by 1024, so the item is read as a count of 1024-unit
            // blocks; for example, 64 gives 65536.
            CrashManager.MAX_CRASH_LOG_LENGTH = LOGCAT_BUFFER_SIZE.getValue() << 10;
        }
    }

}
