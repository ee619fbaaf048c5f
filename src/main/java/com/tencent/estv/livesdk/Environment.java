/*
 * Lists the live server environments by numeric ID and resolves each one's base address from
 * system properties.
 */
package com.tencent.estv.livesdk;

/** The live server's environments. */
public enum Environment {
    INNER_TEST(1), RELEASE(2), INNER_TIYAN(3), OUTTER_TIYAN(4);

    public final int ID;

    Environment(int id) {
        ID = id;
    }

    /** scheme://host[:port] of its server: the setting estv.host.<NAME>, else estv.host; "" when unset. */
    public String getHttpIP() {
        // For RELEASE, estv.host.RELEASE wins over estv.host; with neither set the result is "".
        return System.getProperty("estv.host." + name(), System.getProperty("estv.host", ""));
    }

    /** RELEASE for an unknown id. */
    public static Environment getEnv(int id) {
        for (Environment env : values()) {
            if (env.ID == id) return env;
        }
        // Any unmatched id, such as getEnv(9), falls back to RELEASE.
        return RELEASE;
    }
}
