/*
 * Maps each local-task outcome to a numeric code: 0 for success and 1001 to 1013 for the failures
 * in declared order. getKey returns the number and getKeyStr its decimal text, e.g. "1004" for
 * ERROR_NETENV_UNSUPPORT.
 */
package com.belmeno.tgpatask.transceivertool.constant;

/** The local tasks' result codes. */
public enum ErrorCode {
    SUCCESS(0),
    ERROR_PARAM_TASK_INVALID(1001),
    ERROR_CONFIG_FUNC_CLOSE(1002),
    ERROR_CONFIG_PARAM_INVALID(1003),
    ERROR_NETENV_UNSUPPORT(1004),
    ERROR_HTTP_RESP_NULL(1005),
    ERROR_HTTP_RESP_INVALID(1006),
    ERROR_DATA_INIT_INVALID(1007),
    ERROR_PRIVATE_FILE(1008),
    ERROR_SYSTEM_NO_FILE(1009),
    ERROR_PARAM_REQ_INVALID(1010),
    ERROR_SYSTEM_IO(1011),
    ERROR_AUTH_COS(1012),
    ERROR_TASK_FAIL_UNKNOWN(1013);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }
}
