/*
 * Reads the QoS settings from system properties on every call. Strings default to "" and the
 * detection switch to false; the three timings fall back to 1000, 5000 and 1000 ms when a property
 * is missing or is not a valid integer.
 */
package com.belmeno.tgpatask.transceivertool.json;

/** QoS settings: tgpa.qosType, tgpa.securityTokenUrl and the ping detection tgpa.detect, tgpa.detectFreq/Duration/Timeout (ms). */
public class QosConfig {
    public String getSecurityTokenUrl() {
        return System.getProperty("tgpa.securityTokenUrl", "");
    }

    public String getQosType() {
        return System.getProperty("tgpa.qosType", "");
    }

    public boolean isDetect() {
        return Boolean.getBoolean("tgpa.detect");
    }

    public int getDetectFreq() {
        return Integer.getInteger("tgpa.detectFreq", 1000);
    }

    public int getDetectDuration() {
        return Integer.getInteger("tgpa.detectDuration", 5000);
    }

    public int getDetectTimeout() {
        return Integer.getInteger("tgpa.detectTimeout", 1000);
    }
}
