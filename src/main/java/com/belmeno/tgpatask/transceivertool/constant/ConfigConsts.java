/*
 * Path constant naming where the QoS records file lives.
 */
package com.belmeno.tgpatask.transceivertool.constant;

public class ConfigConsts {
    /** The QoS records, under the module's files folder. */
    public static final String QOSLOCALFILE = "ENQSDK/qos/qos_record.json";
}
