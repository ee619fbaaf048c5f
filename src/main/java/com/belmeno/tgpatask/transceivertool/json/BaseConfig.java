/*
 * Reads the server address from a system property on each call, returning "" when it is unset.
 */
package com.belmeno.tgpatask.transceivertool.json;

/** The module's server, host[:port], from the setting tgpa.host. */
public class BaseConfig {
    public String getHost() {
        return System.getProperty("tgpa.host", "");
    }
}
