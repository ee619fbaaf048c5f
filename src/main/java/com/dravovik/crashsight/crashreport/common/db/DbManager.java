/*
 * Keeps the crash module's SQLite data in three tables: crash rows holding a CrashDetailBean's
 * JSON, record rows marking a process and type with a time, and pref rows keyed by module and key.
 * init must run once before getInstance returns anything. All reads and writes lock the same
 * instance, including savePref's task, so calls from the task thread and from callers' threads
 * never overlap.
 */
package com.dravovik.crashsight.crashreport.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravovik.crashsight.crashreport.common.utils.AsyncTaskHandler;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.crash.CrashDetailBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The module's database: crashes waiting for upload, crash records of processes, preferences. */
public class DbManager extends SQLiteOpenHelper {
    private static DbManager instance;

    private DbManager(Context context) {
        super(context, "crashsight_db", null, 1);
    }

    /** Opens the database; the first call wins. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // Holding the application context keeps the helper from tying itself to an activity;
            // later calls to init with other contexts change nothing.
            instance = new DbManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    /** Null until init has run. */
    public static synchronized DbManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE crash (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, process TEXT, time INTEGER)");
        // The (module, key) primary key lets savePref's replace overwrite an earlier value instead
        // of adding a duplicate.
        db.execSQL("CREATE TABLE pref (module INTEGER, key TEXT, value BLOB, PRIMARY KEY (module, key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertCrash(CrashDetailBean crash) {
        ContentValues values = new ContentValues();
        values.put("time", crash.time);
        values.put("data", crash.toJson().toString());
        // insert returns the new row id, or -1 if the insert failed, and that value becomes the
        // crash's id for a later deleteCrashes.
        crash.id = getWritableDatabase().insert("crash", null, values);
    }

    /** The stored crashes, oldest first. */
    public synchronized List<CrashDetailBean> loadCrashes() {
        List<CrashDetailBean> crashes = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("crash", new String[]{"_id", "data"}, null, null, null, null, "time")) {
            while (c.moveToNext()) {
                try {
                    CrashDetailBean crash = CrashDetailBean.fromJson(new JSONObject(c.getString(1)));
                    crash.id = c.getLong(0);
                    crashes.add(crash);
                } catch (JSONException e) {
                    ELog.error(e);
                }
            }
        }
        return crashes;
    }

    public synchronized void deleteCrashes(List<CrashDetailBean> crashes) {
        for (CrashDetailBean crash : crashes) {
            // Deletion goes by id, so the beans must come from loadCrashes or insertCrash to match
            // a row.
            getWritableDatabase().delete("crash", "_id = ?", new String[]{String.valueOf(crash.id)});
        }
    }

    public synchronized void saveLocalRecord(int type, String process) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("process", process);
        // The time is taken here, in milliseconds, not from the caller, and it is what
        // loadLocalRecord sorts by.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("record", null, values);
    }

    public synchronized List<LocalRecordBean> loadLocalRecord(int type) {
        List<LocalRecordBean> records = new ArrayList<>();
        // Only rows of the requested type are returned, oldest first.
        try (Cursor c = getReadableDatabase().query("record", new String[]{"_id", "process", "time"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "time")) {
            while (c.moveToNext()) {
                LocalRecordBean bean = new LocalRecordBean();
                bean.id = c.getLong(0);
                bean.type = type;
                bean.recordProcess = c.getString(1);
                bean.time = c.getLong(2);
                records.add(bean);
            }
        }
        return records;
    }

    public synchronized void removeLocalRecord(List<LocalRecordBean> records) {
        for (LocalRecordBean bean : records) {
            getWritableDatabase().delete("record", "_id = ?", new String[]{String.valueOf(bean.id)});
        }
    }

    /** Keeps a preference of a module; done on this thread when sync, else on the task thread. */
    public boolean savePref(final int module, final String key, final byte[] value, final DbListener listener, boolean sync) {
        Runnable save = new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("module", module);
                values.put("key", key);
                values.put("value", value);
                boolean ok;
                // Locks the same monitor as the synchronized methods, so an async save waits for
                // any load or delete in progress.
                synchronized (DbManager.this) {
                    ok = getWritableDatabase().insertWithOnConflict("pref", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
                }
                if (listener != null) {
                    listener.onDone(ok);
                }
            }
        };
        // The sync path returns true whatever the write's result, and the outcome reaches only the
        // listener; the async path returns whether the task was queued.
        if (sync) {
            save.run();
            return true;
        }
        return AsyncTaskHandler.getInstance().postANormalTask(save);
    }

    /**
     * Told whether the replace succeeded, on the thread that ran the save.
     */
    public interface DbListener {
        void onDone(boolean ok);
    }
}
