/*
 * The static paths stay null until init runs, so init must come before any use of DIR_TMP,
 * FILE_PLUGIN or FILE_SKIN.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;

import java.io.File;

/** The module's files, under <filesDir>/estv/<sub>/ once init has run. */
public class FilePath {
    public static File DIR_TMP;
    public static File FILE_PLUGIN;
    public static File FILE_SKIN;

    public static void init(Context context, String sub) {
        // For sub "a", the plugin file becomes <filesDir>/estv/a/estv-plugin.zip.
        File dir = new File(context.getFilesDir(), "estv/" + sub);
        DIR_TMP = new File(dir, "tmp");
        // mkdirs creates dir along with tmp, so the two files' parent folder exists afterwards.
        DIR_TMP.mkdirs();
        FILE_PLUGIN = new File(dir, "estv-plugin.zip");
        FILE_SKIN = new File(dir, "est.skin");
    }
}
