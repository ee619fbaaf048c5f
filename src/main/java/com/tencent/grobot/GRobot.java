/*
 * setActivity and setIds fill the static state that preload reads. preload asks PackLoaderV2 for
 * pack info, and the loader's listener starts an HTTPS download into files/grobot. The download
 * callback checksums the file and deletes it on any failure, so only a pack whose checksum matched
 * stays on disk.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;

import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.grobot.system.AppContexts;
import com.tencent.grobot.system.Encrpyt;
import com.tencent.grobot.system.HTTPS;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The assistant's entry: keeps the host activity and preloads the assistant's pack. The pack is
 * looked up on the pack server for the game and user given by setIds, downloaded into the app's
 * files and kept only when its MD5 matches.
 */
public class GRobot {
    private static final String TAG = "GRobot";
    private static Activity hostActivity;
    private static String gameId;
    private static String openId;
    private static boolean isDebug;

    public static void setActivity(Activity activity) {
        hostActivity = activity;
        AppContexts.set(AppContexts.HOST, activity);
    }

    /** The game and user whose pack preload looks up; the assistant's host hands them over. */
    public static void setIds(String game, String user, boolean debug) {
        gameId = game;
        openId = user;
        isDebug = debug;
    }

    public static void preload() {
        // Captured before the async lookup, so a later setActivity does not change where this
        // preload downloads.
        final Context context = hostActivity;
        // preload does nothing until both setActivity and setIds have been called.
        if (context == null || gameId == null || openId == null) {
            TLog.i(TAG, "preload skipped: no activity or ids");
            return;
        }
        PackLoaderV2 loader = new PackLoaderV2(gameId, openId, isDebug);
        loader.listener = (code, info, forced) -> {
            // A nonzero code or missing info ends the preload after logging; nothing is retried.
            if (code != 0 || info == null) {
                TLog.e(TAG, "pack lookup failed: " + code);
                return;
            }
            download(context, info);
        };
        loader.request();
    }

    private static void download(Context context, final PackageInfo info) {
        File dir = new File(context.getFilesDir(), "grobot");
        // The result of mkdirs is not checked; it is also false when the directory already exists.
        dir.mkdirs();
        final File target = new File(dir, info.fileName);
        HTTPS.download(info.downloadUrl, target.getPath(), (result, path) -> {
            String md5 = null;
            // The checksum is computed only for result 0; otherwise md5 stays null and the file is
            // deleted below.
            if (result == 0) {
                try (InputStream in = new FileInputStream(target)) {
                    md5 = Encrpyt.md5(in);
                } catch (IOException e) {
                    TLog.e(TAG, "pack unreadable: " + e);
                }
            }
            // The comparison ignores case, so an upper-case fileMD5 matches a lower-case digest. A
            // read error also ends up here, through the null md5.
            if (md5 == null || !md5.equalsIgnoreCase(info.fileMD5)) {
                TLog.e(TAG, "pack download failed: " + result + " md5 " + md5);
                target.delete();
                return;
            }
            TLog.i(TAG, "pack " + info.versionNo + " ready: " + path);
        });
    }
}
