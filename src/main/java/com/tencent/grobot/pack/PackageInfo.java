/*
 * Public fields with no logic: GRobot reads the name, URL, checksum and version from them.
 */
package com.tencent.grobot.pack;

public class PackageInfo {
    public String fileMD5;
    public String versionNo;
    public String fileName;
    public String downloadUrl;
    public String urlMD5;
}
