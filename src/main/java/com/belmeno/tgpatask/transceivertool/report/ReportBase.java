/*
 * Writes each event and its data to the info log, copying the data into a TreeMap so the keys
 * print in sorted order.
 */
package com.belmeno.tgpatask.transceivertool.report;

import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.TreeMap;

/** The module's event reports; they go to the log. */
public class ReportBase {
    public static void report(String event, HashMap<String, String> data) {
        LogUtil.i("TGPAReport", event + " " + new TreeMap<>(data));
    }
}
