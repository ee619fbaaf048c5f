/*
 * Plain row holder filled by loadLocalRecord; time is in milliseconds since the epoch.
 */
package com.dravovik.crashsight.crashreport.common.db;

/** A mark left by a process that crashed, read at the next start. */
public class LocalRecordBean {
    public long id;
    public int type;
    public String recordProcess;
    public long time;
}
