/*
 * Exposes the QoS switch and a single QosConfig; the switch is reread from system properties on
 * each call.
 */
package com.belmeno.tgpatask.transceivertool.json;

/** The remote switches: QoS is on only when the setting tgpa.qos is true. */
public class ControlConfig {
    private final QosConfig qosConfig = new QosConfig();

    public boolean getQosAvailable() {
        return Boolean.getBoolean("tgpa.qos");
    }

    public QosConfig getQosConfig() {
        return qosConfig;
    }
}
