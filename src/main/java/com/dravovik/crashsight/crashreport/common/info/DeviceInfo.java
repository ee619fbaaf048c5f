/*
 * Scans /proc/meminfo line by line and stops at the first MemTotal line. When the file has no such
 * line, the result is 0.
 */
package com.dravovik.crashsight.crashreport.common.info;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
    /** The device's RAM in bytes, from /proc/meminfo's MemTotal. */
    public static long getRamTotalSize() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    // All non-digits are stripped, so "MemTotal: 2048 kB" gives 2048, and 2048 *
                    // 1024 is 2097152 bytes.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        }
        return 0;
    }
}
