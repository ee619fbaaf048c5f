/*
 * A plain holder with public fields and no checks; the ints default to 0 and the strings to null.
 */
package com.tencent.slugsdk.shortvideo.bean;

/** A short video as the share panel shares it. */
public class VideoInfo {
    public String title;
    public String coverUrl;
    public String userName;
    public String videoId;
    public String vid;
    public int mode;
    public int shareCount;
}
