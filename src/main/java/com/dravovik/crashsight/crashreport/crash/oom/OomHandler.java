/*
 * Keeps a one-line memory snapshot for each app launch on disk, written whenever the system asks
 * the app to trim memory, so a later launch can read back the state of an earlier run.
 * initInstance builds the single instance and takes the root directory and launch time from
 * ComInfoManager to form a file name for this launch. registerOnTrimMemory must be called before
 * any snapshot is written, and each trim callback then overwrites this launch's file with
 * MemoryInfo's text. deleteMemoryRecords and readMemoryInfoFromFile look only at files from other
 * launches: the first removes them and the second reads the one with the greatest name.
 */
package com.dravovik.crashsight.crashreport.crash.oom;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.info.DeviceInfo;
import com.dravovik.crashsight.crashreport.common.utils.CLog;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.common.utils.MemStatMgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 监控OOM
 *
 */
public class OomHandler {
    /**
     * Set once by initInstance; getInstance returns null until then.
     */
    private static OomHandler instance;

    private final Context context;
    /**
     * Path of this launch's record: for example, dirPath "/data/x" and launch time 123 give
     * "/data/x/memory_123.txt".
     */
    private final String memoryPath;
    private MemStatMgr.MemStat stat;
    private String dirPath = null;

    private long lastRecordTimeStamp = 0;

    /**
     * Launch time embedded in this launch's file name; both directory scans skip any file whose
     * name contains it, so they only touch records from other launches.
     */
    private long mAppLaunchTime = 0;

    private MemoryInfo mMemInfo = null;

    private long lastOsPssMethodTime = 0;

    private final int intervalInSec = 1;

    private OomHandler(Context AppContext) {
        context = AppContext;
        mMemInfo = new MemoryInfo(context);
        ComInfoManager manager = ComInfoManager.getCommonInfo(AppContext);
        dirPath = manager.getRootBaseDir();
        mAppLaunchTime = manager.getAppLaunchTime();
        memoryPath = dirPath + "/memory_" + mAppLaunchTime + ".txt";
    }

    /**
     * 获取单例对象
     *
     * @param context 上下文参数
     * @return OOM管理器对象
     */
    public static synchronized OomHandler initInstance(Context context) {
        // The first context wins; later calls return the existing instance and ignore their
        // argument.
        if (instance == null) {
            instance = new OomHandler(context);
        }
        return instance;
    }

    public static synchronized OomHandler getInstance() {
        return instance;
    }

    /**
     * 注册onTrimMemory回调
     */
    public void registerOnTrimMemory() {
        if (context == null) {
            return;
        }

        final OomHandler outer = this;
        // Each call adds another callback, so calling this twice makes every trim event write the
        // file twice.
        context.registerComponentCallbacks(new ComponentCallbacks2() {

            @Override
            public final void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public final void onLowMemory() {
                CLog.info("onLowMemory");
            }

            @Override
            public final void onTrimMemory(int level) {
                // The level goes to MemStatMgr on every trim call, including the UI-hidden level
                // that is not written to disk.
                MemStatMgr.setOsTrimLevel(level);
                // skip the UI-hidden level
                if (level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    CLog.info("onTrimMemory %d", level);
                    // The writer is synchronized, so trim callbacks arriving together write one
                    // after another.
                    outer.writeMemoryInfoToFile(context);
                }
            }
        });
    }

    /**
     * 将memory info写入到文件中
     *
     * @param context 上下文参数
     */
    private synchronized boolean writeMemoryInfoToFile(Context context) {
        if (lastOsPssMethodTime == 0 || lastOsPssMethodTime + 1000 < System.currentTimeMillis()) {
            lastOsPssMethodTime = System.currentTimeMillis();
        }
        // The snapshot has no line break, which readMemoryInfoFromFile relies on when it reads
        // only the first line.
        String strInfo = mMemInfo.toString();
        CLog.info(strInfo);
        return writeToFile(strInfo);
    }

    /**
     * 将内存信息写入文件中
     *
     * @param info 内存信息内容
     * @return 是否执行成功
     */
    private boolean writeToFile(String info) {
        BufferedWriter writer = null;
        try {
            // FileOutputStream without append truncates the file, so it keeps only the latest
            // snapshot of this launch.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(memoryPath)));
            writer.write(info);
            // The finally block still runs and closes the writer, which flushes the buffered text;
            // a failure there is only logged, and true is still returned.
            return true;
        } catch (FileNotFoundException e) {
            ELog.error(e);
        } catch (IOException e) {
            ELog.error(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    ELog.error(e);
                }
            }
        }
        return false;
    }

    /**
     * 删除本次启动之外生成的内存记录文件
     */
    public void deleteMemoryRecords() {
        if (dirPath == null) {
            return;
        }
        try {
            File directory = new File(dirPath);
            // If the root is unreadable or is not a directory, nothing is deleted.
            if (!directory.canRead() || !directory.isDirectory()) {
                return;
            }
            File[] files = directory.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.contains(String.valueOf(mAppLaunchTime))) {
                    continue;
                }
                // Files that cannot be both read and written stay in place, as does any file whose
                // name does not match the memory record pattern.
                if (file.canRead() && file.canWrite() && fileName.matches("memory_\\d+.txt")) {
                    boolean flag = file.delete();
                    if (flag) {
                        ELog.debug("Delete memory record file %s", file.getAbsoluteFile());
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a security exception from the file checks, is logged and ends
            // the sweep without rethrowing.
            ELog.warn(e);
        }
    }

    /**
     * 找到最后一次的内存记录
     *
     * @return 最后一次的内存记录
     */
    private String findMemoryRecords() {
        if (dirPath == null) {
            return null;
        }
        try {
            List<String> fileList = new ArrayList<String>();
            File directory = new File(dirPath);
            if (!directory.canRead() || !directory.isDirectory()) {
                return null;
            }
            File[] files = directory.listFiles();
            if (files == null) {
                return null;
            }
            for (File file : files) {
                String fileName = file.getName();
                if (fileName.contains(String.valueOf(mAppLaunchTime))) {
                    continue;
                }
                if (fileName.matches("memory_\\d+.txt")) {
                    fileList.add(file.getAbsolutePath());
                }
            }
            if (fileList.size() <= 0) {
                return null;
            }
            // Paths are sorted as strings, so the last entry has the greatest name; this matches
            // the newest launch only while launch times have the same number of digits, e.g.
            // memory_9.txt sorts after memory_10.txt.
            Collections.sort(fileList);
            return fileList.get(fileList.size() - 1);
        } catch (Throwable e) {
            ELog.warn(e);
        }
        return null;
    }

    /**
     * 从文件中读取内存信息
     *
     * @return 内存信息
     */
    public String readMemoryInfoFromFile() {
        // Null here means no matching record from another launch was found or the directory could
        // not be read; a read failure below also yields null.
        String fileName = findMemoryRecords();
        if (fileName == null) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
            // Only the first line is returned, and it holds a whole snapshot as
            // MemoryInfo.toString writes it.
            return reader.readLine();
        } catch (FileNotFoundException e) {
            ELog.error(e);
        } catch (IOException e) {
            ELog.error(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ELog.error(e);
                }
            }
        }
        return null;
    }


    /**
     * 内存情况数据
     */
    static final class MemoryInfo {

        private long totalRam;
        private long pss;
        private long vss;
        private long availRam;

        private Context context;
        private int level;

        public MemoryInfo(Context context) {
            this.context = context;
            long total = 0;
            try {
                // Shifting by 10 divides by 1024, e.g. 4294967296 becomes 4194304; any exception
                // leaves the total at 0.
                total = DeviceInfo.getRamTotalSize() >> 10;
            } catch (Exception e) {
                total = 0;
            }
            totalRam = total;
            pss = 0;
            vss = 0;
            availRam = 0;
            level = 0;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            // totalRam is the only value read from the instance; level, pss, vss and availRam are
            // printed as the constant 0.
            builder.append("level=").append(0).append(", ");
            builder.append("totalRam=").append(totalRam).append(" KB, ");
            builder.append("pss=").append(0).append(" KB, ");
            builder.append("vss=").append(0).append(" KB, ");
            builder.append("availRam=").append(0).append(" KB");
            return builder.toString();
        }
    }
}
