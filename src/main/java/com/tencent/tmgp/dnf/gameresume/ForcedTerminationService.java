/*
 * Cleans up game data when the app's task is removed. onTaskRemoved deletes the LocalData/Device
 * folder under the app-specific external files directory, first emptying it recursively, and then
 * stops the service.
 */
package com.tencent.tmgp.dnf.gameresume;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 *  检测是否强杀应用，如果强杀应用，将清空外部存储/LocalData/Device文件夹下的所有文件
 *
 *  Detect whether the application has been terminated by force.
 *  If it is terminated by force, all the files in the external storage/LocalData/Device folder will be cleared.
 */
public class ForcedTerminationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only works as a started
        // service.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("GameResume", "(GameResume) onTaskRemoved - " + rootIntent);
        setDirEmpty("/LocalData/Device");
        stopSelf();
    }

    private void writeToFile(String data, Context context) {
        try {
            // MODE_PRIVATE replaces any previous config.txt content in the app's internal files
            // directory, and write errors are only logged.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            Log.d("GameResume", "File write succeeded");
        }
        catch (IOException e) {
            Log.e("GameResume", "File write failed: " + e.toString());
        }
    }

    private void setDirEmpty(String dir) {
        String dirStr = getApplicationContext().getExternalFilesDir(null) + dir;
        File file = new File(dirStr);
        if (file.exists()) {
            Log.d("GameResume", "(GameResume) " + dirStr + " exists");
            // The contents go first because File.delete removes a directory only when it is empty.
            deleteContents(file);
            file.delete();
            Log.d("GameResume", "(GameResume) The folder has been deleted");
        } else {
            Log.w("GameResume", "(GameResume) " + dirStr + " not exists");
        }
    }

    // Deletes everything below the given directory, descending into subdirectories
    private void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and in that case nothing
        // below this directory is deleted.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Recursing before the delete below empties each subdirectory so that it can then
                // be removed.
                deleteContents(f);
            }
            f.delete();
        }
    }
}
