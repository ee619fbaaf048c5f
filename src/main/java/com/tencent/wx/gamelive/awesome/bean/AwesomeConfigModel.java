/*
 * Holds the settings for recording and uploading: video and audio encoding values, disk and
 * storage caps, and upload counts, sizes and speeds split by Wi-Fi and non-Wi-Fi networks. Fields
 * without initialisers start at Java defaults (false or 0), while the upload and storage limits
 * start at fixed values. The public DEFAULT_ constants are never applied by this class, so a
 * caller must copy them in explicitly. Apart from the Wi-Fi speed setter, every setter stores its
 * argument unchecked.
 */
package com.tencent.wx.gamelive.awesome.bean;

/**
 * A mutable bean that is not synchronised, so sharing one instance across threads needs outside
 * coordination.
 */
public class AwesomeConfigModel {

    // 五彩石是否可用
    private boolean enable;

    // 录制视频分辨率
    private int resolution;

    // 码率
    private int bitrate;

    // 帧率
    private int fps;

    // 关键帧间隔(GOP)
    private int gop;

    /**
     * Starts false and is read and written through issRGB and setsRGB.
     */
    private boolean sRGB;

    // 音频采样率
    private int audioSampleRate;

    // 音频码率
    private int audioBitrate;

    // 五彩石存储大小的上限
    private int maxDiskCacheMB;

    // 每天上传次数上限
    private int maxUploadCntOneDay;

    // 视频过期时间, 单位: 小时
    private int expireTimeHour;


    /**
     * Starts true, the only flag here that does not default to false.
     */
    private boolean onlyWifiUpload = true;

    // 最大上传视频的大小. 单位: MB
    private int maxUploadVideoSizeMB;

    // 上传速度. 单位KB
    private int wifiUploadSpeedKb = 1000;

    //日常存储上限MB
    private int dailyStorageLimit = 100;
    //总的存储上限MB
    private int totalStorageLimit = 500;
    //WIFI环境上限个数
    private int wifiDailyUploadLimit = -1;
    //单个视频大小限制(wifi)MB
    private int wifiSingleVideoUploadLimit = -1;

    //非WIFI环境上限个数
    private int nonWifiDailyUploadLimit = 100;
    //单个视频大小限制(非wifi)MB
    private int nonWifiSingleVideoUploadLimit = 15;
    //非wifi上传速度限制KB
    private int nonWifiUploadSpeedKb = 300;


    /**
     * Equals -1, the starting value of wifiDailyUploadLimit and wifiSingleVideoUploadLimit,
     * whereas the non-Wi-Fi counterparts start at 100, 15 and 300.
     */
    public static final int DEFAULT_NO_LIMIT = -1;
    // 默认视频分辨率
    public static final int DEFAULT_VIDEO_RESOLUTION = 480;
    // 默认码率
    public static final int DEFAULT_VIDEO_BITRATE = 700;
    // 默认帧率
    public static final int DEFAULT_VIDEO_FPS = 20;
    // 默认音频采样率
    public static final int DEFAULT_AUDIO_SAMPLE_RATE = 16000;
    // 视频保存的时间上限, 单位: 小时
    public static final int DEFAULT_EXPIRE_TIME_HOUR = 48;
    //五彩石默认最大的磁盘缓存200MB
    public static final int DEFAULT_MAX_DISK_CACHE_MB = 200;
    // 默认每天上传次数上限
    public static final int DEFAULT_MAX_UPLOAD_CNT = 8;
    // 视频最大的大小限制
    public static final int DEFAULT_MAX_VIDEO_UPLOAD_SIZE_MB = 15;

    // 上传速度. 单位KB
    public static final int DEFAULT_MAX_UPLOAD_SPEED = 1000;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getGop() {
        return gop;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public boolean issRGB() {
        return sRGB;
    }

    public void setsRGB(boolean sRGB) {
        this.sRGB = sRGB;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getExpireTimeHour() {
        return expireTimeHour;
    }

    public void setExpireTimeHour(int expireTimeHour) {
        this.expireTimeHour = expireTimeHour;
    }

    public int getMaxDiskCacheMB() {
        return maxDiskCacheMB;
    }

    public void setMaxDiskCacheMB(int maxDiskCacheMB) {
        this.maxDiskCacheMB = maxDiskCacheMB;
    }

    public int getMaxUploadCntOneDay() {
        return maxUploadCntOneDay;
    }

    public void setMaxUploadCntOneDay(int maxUploadCntOneDay) {
        this.maxUploadCntOneDay = maxUploadCntOneDay;
    }

    public boolean isOnlyWifiUpload() {
        return onlyWifiUpload;
    }

    public void setOnlyWifiUpload(boolean onlyWifiUpload) {
        this.onlyWifiUpload = onlyWifiUpload;
    }

    public int getMaxUploadVideoSizeMB() {
        return maxUploadVideoSizeMB;
    }

    public void setMaxUploadVideoSizeMB(int maxUploadVideoSizeMB) {
        this.maxUploadVideoSizeMB = maxUploadVideoSizeMB;
    }

    public int getWifiUploadSpeedKb() {
        return wifiUploadSpeedKb;
    }

    public void setWifiUploadSpeedKb(int wifiUploadSpeedKb) {
        // A zero argument is ignored and the previous value stays, so setWifiUploadSpeedKb(0) on a
        // new model leaves 1000. Negative values are stored.
        if (wifiUploadSpeedKb != 0) {
            this.wifiUploadSpeedKb = wifiUploadSpeedKb;
        }
    }

    /**
     * Widens the int field to long, while the setter takes an int.
     */
    public long getDailyStorageLimit() {
        return dailyStorageLimit;
    }

    public void setDailyStorageLimit(int storageLimit) {
        this.dailyStorageLimit = storageLimit;
    }

    /**
     * Also widened to long, for example 500 on a new model.
     */
    public long getTotalStorageLimit() {
        return totalStorageLimit;
    }

    public void setTotalStorageLimit(int totalStorageLimit) {
        this.totalStorageLimit = totalStorageLimit;
    }

    /**
     * Returns -1 until it is set.
     */
    public int getWifiDailyUploadLimit() {
        return wifiDailyUploadLimit;
    }

    public void setWifiDailyUploadLimit(int wifiDailyUploadLimit) {
        this.wifiDailyUploadLimit = wifiDailyUploadLimit;
    }

    public int getWifiSingleVideoUploadLimit() {
        return wifiSingleVideoUploadLimit;
    }

    public void setWifiSingleVideoUploadLimit(int wifiSingleVideoUploadLimit) {
        this.wifiSingleVideoUploadLimit = wifiSingleVideoUploadLimit;
    }

    public int getNonWifiDailyUploadLimit() {
        return nonWifiDailyUploadLimit;
    }

    public void setNonWifiDailyUploadLimit(int nonWifiDailyUploadLimit) {
        this.nonWifiDailyUploadLimit = nonWifiDailyUploadLimit;
    }

    public int getNonWifiSingleVideoUploadLimit() {
        return nonWifiSingleVideoUploadLimit;
    }

    public void setNonWifiSingleVideoUploadLimit(int nonWifiSingleVideoUploadLimit) {
        this.nonWifiSingleVideoUploadLimit = nonWifiSingleVideoUploadLimit;
    }

    public int getNonWifiUploadSpeedKb() {
        return nonWifiUploadSpeedKb;
    }

    /**
     * Unlike the Wi-Fi setter, this one stores 0 as given.
     */
    public void setNonWifiUploadSpeedKb(int nonWifiUploadSpeedKb) {
        this.nonWifiUploadSpeedKb = nonWifiUploadSpeedKb;
    }

    @Override
    public String toString() {
        // Prints only part of the state: maxDiskCacheMB, maxUploadCntOneDay, expireTimeHour,
        // onlyWifiUpload and maxUploadVideoSizeMB are left out.
        return "AwesomeConfigModel{"
                + "enable=" + enable
                + ", resolution=" + resolution
                + ", bitrate=" + bitrate
                + ", fps=" + fps
                + ", gop=" + gop
                + ", sRGB=" + sRGB
                + ", audioSampleRate=" + audioSampleRate
                + ", audioBitrate=" + audioBitrate
                + ", dailyStorageLimit=" + dailyStorageLimit
                + ", totalStorageLimit=" + totalStorageLimit
                + ", wifiDailyUploadLimit=" + wifiDailyUploadLimit
                + ", wifiSingleVideoUploadLimit=" + wifiSingleVideoUploadLimit
                + ", nonWifiDailyUploadLimit=" + nonWifiDailyUploadLimit
                + ", nonWifiSingleVideoUploadLimit=" + nonWifiSingleVideoUploadLimit
                + ", nonWifiUploadSpeedKb=" + nonWifiUploadSpeedKb
                + ", wifiUploadSpeedKb=" + wifiUploadSpeedKb
                + '}';
    }
}
