/*
 * Builds and hands out a set of app storage directories under one base path chosen at startup,
 * keeping every path in mutable fields of this singleton. init picks the base, then derives an app
 * folder and several subfolders from it, creating each one on disk as it goes. Each init method
 * joins its name onto a field set earlier, so the base must be set first, then the app folder,
 * then the rest; out of order, a path is built from an empty string, such as "/wonderful". Getters
 * pass through getDir, which returns an empty string for a never-set path and remakes a missing
 * directory.
 */
package com.tencent.mdnf_icreate.utils

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.File

object SDKDirManager {
    /**
     * Empty until initBaseDir runs; the app folder and every subfolder below it are derived from
     * this value.
     */
    private var BASE_DIR:String = ""
    private var APP_BASE_DIR:String = ""
    private var VIDEO_EXPORT_DIR:String = ""
    private var MOVIES_DIR:String = ""
    private var PICTURES_DIR:String = ""
    private var DB_DIR:String = ""

    // 作品保存目录-wonderfulDir
    private var WONDERFUL_DIR:String = ""
    private var COVER_DIR:String = ""
    private var ALBUM_DIR:String = ""
    private var TEMPLATE_RESOURCE_DIR:String = ""

    /**
     * sdcard/data所有文件的总目录
     */
    fun initBaseDir(dir:String) {
        this.BASE_DIR = dir
    }

    /**
     * Base目录
     */
    fun initAppBaseDir(dir:String) {
        // Example: a base of "/sdcard/Android/data/pkg/files" with "gameCut" gives
        // "/sdcard/Android/data/pkg/files/gameCut".
        this.APP_BASE_DIR = this.BASE_DIR + File.separator + dir
        Log.d("VideoCutApplication", "BASE_DIR===" + BASE_DIR + "===" + "APP_BASE_DIR===" + APP_BASE_DIR)
        DirectoryUtil.createDirectory(this.APP_BASE_DIR)

    }

    /**
     * 封面目录
     */
    fun initCoverDir(dir:String) {
        // Needs initAppBaseDir to have run, or the cover path becomes just the separator plus the
        // name.
        this.COVER_DIR = this.APP_BASE_DIR + File.separator + dir
        DirectoryUtil.createDirectory(this.COVER_DIR)
    }

    /**
     * 模板资源目录
     */
    fun initTemplateResDir(dir:String) {
        this.TEMPLATE_RESOURCE_DIR = this.APP_BASE_DIR + File.separator + dir
        DirectoryUtil.createDirectory(this.TEMPLATE_RESOURCE_DIR)
    }

    /**
     * 作品保存目录-wonderfulDir
     */
    fun initWonderfulDir(dir:String) {
        this.WONDERFUL_DIR = this.APP_BASE_DIR + File.separator + dir
        DirectoryUtil.createDirectory(this.WONDERFUL_DIR)

    }

    /**
     * 数据库目录
     */
    fun initDBDir(dir:String) {
        this.DB_DIR = this.APP_BASE_DIR + File.separator + dir
        DirectoryUtil.createDirectory(this.DB_DIR)

    }

    /**
     * 导出目录
     */
    fun initExportDir(dir:String) {
        this.VIDEO_EXPORT_DIR = this.APP_BASE_DIR + File.separator + dir
        DirectoryUtil.createDirectory(this.VIDEO_EXPORT_DIR)

    }

    /**
     * 视频保存路径
     */
    fun initMoviesDir(){
        // Unlike the other folders, this ignores APP_BASE_DIR and uses the shared public Movies
        // directory.
        this.MOVIES_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
        DirectoryUtil.createDirectory(this.MOVIES_DIR)
    }

    /**
     * 图片保存路径
     */
    fun initPicturesDir(){
        this.PICTURES_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
        DirectoryUtil.createDirectory(this.PICTURES_DIR)
    }

    fun init(context: Context) {
        val extDir: File? = context.getExternalFilesDir(null)
        // Uses app-specific external storage only when DirectoryUtil reports it present and the
        // system returned a directory; otherwise it falls back to internal storage.
        if (DirectoryUtil.isSDExists() && extDir != null) {
            val baseDirPath = extDir.toString()
            SDKDirManager.initBaseDir(baseDirPath)
        } else {
            val baseDirPath = context.getFilesDir().toString()
            SDKDirManager.initBaseDir(baseDirPath)
        }
        // The app folder must be set before the subfolders below, because each one is joined onto
        // APP_BASE_DIR.
        SDKDirManager.initAppBaseDir("gameCut")
        SDKDirManager.initWonderfulDir("wonderful")
        SDKDirManager.initTemplateResDir("templateRes")
        SDKDirManager.initCoverDir("cover")
        SDKDirManager.initExportDir("export")
        SDKDirManager.initMoviesDir()
        SDKDirManager.initPicturesDir()
        SDKDirManager.initDBDir("db")
    }

    /**
     * 没有就创建相应的目录
     */
    private fun getDir(dir: String) : String{
        // An empty path means the field was never initialised, so nothing is created and an empty
        // string goes back to the caller.
        if (dir.isEmpty()) {
            return ""
        } else {
            val longAudioDir = File(dir)
            if (longAudioDir.exists()) {
                return dir
            } else {
                // The result of mkdirs is not checked, so the path is returned even if the
                // directory could not be made.
                longAudioDir.mkdirs()
                return dir
            }
        }
    }

    fun getCoverDir():String{
        return getDir(COVER_DIR)
    }

    fun getDBDir():String{
        return getDir(DB_DIR)
    }

    fun getAlbumDir():String{
        return getDir(ALBUM_DIR)
    }

    fun getTemplateResDir():String{
        return getDir(TEMPLATE_RESOURCE_DIR)
    }

    fun getWonderfulDir():String{
        return getDir(WONDERFUL_DIR)
    }

    fun getExportDir():String{
        return getDir(VIDEO_EXPORT_DIR)
    }

    fun getMoviesDir():String{
        return getDir(MOVIES_DIR)
    }

    fun getPicturesDir():String{
        return getDir(PICTURES_DIR)
    }

}
