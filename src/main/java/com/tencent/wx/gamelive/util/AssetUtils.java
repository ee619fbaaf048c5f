/*
 * Copies an asset path into the same relative path under the app cache directory, recursing
 * through directories and skipping files already copied with a non-zero size. It returns false
 * only when an IOException reaches this level.
 */
package com.tencent.wx.gamelive.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static boolean copyAssetDirToCache(Context context, String sourcePath) {
        try {
            String[] assets  = context.getAssets().list(sourcePath);
            // A path that lists entries is treated as a directory; a plain file, or anything that
            // lists nothing, goes to the copy branch.
            if(assets.length > 0)
            {
                File dir = new File(context.getCacheDir().getAbsolutePath() + File.separator + sourcePath);
                dir.mkdirs();
                for(String asset : assets)
                {
                    String path = sourcePath + File.separator + asset;
                    // A nested failure is only printed; this level goes on and still returns true.
                    copyAssetDirToCache(context, path);
                    // Cuts the entry name back off so sourcePath again names the parent directory,
                    // e.g. "fx/a.png" gives "fx".
                    sourcePath= path.substring(0,path.lastIndexOf(File.separator));
                }
            }
            else
            {
                InputStream inputStream = context.getAssets().open(sourcePath);
                File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + sourcePath);
                if (file.exists() && file.length()!=0)
                {
                    return true;
                }

                int size = 0;
                byte[] buffer = new byte[1024];

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                while ((size = inputStream.read(buffer)) != -1)
                {
                    fileOutputStream.write(buffer, 0, size);
                }
                fileOutputStream.flush();
                inputStream.close();
                fileOutputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
