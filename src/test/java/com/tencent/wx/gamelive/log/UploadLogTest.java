/*
 * Robolectric tests for UploadLogManager check that a day's log file, named Logs_<yyyyMMdd>.xlog,
 * is uploaded and that the upload is tracked as one GameLogDbDao row per day. As these tests use
 * it, upload status 2 means uploaded, 3 means failed and 4 means marked at the start of a live.
 * Uploads run in the background, so awaitStatus polls the row until it reaches the wanted status.
 */
package com.tencent.wx.gamelive.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.wx.gamelive.LiveTestSupport;
import com.tencent.wx.gamelive.log.db.GameLogDbDao;
import com.tencent.wx.gamelive.log.db.GameLogInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {
    private LiveTestSupport live;
    private UploadLogManager logs;
    private GameLogDbDao db;

    @Before
    public void setUp() throws Exception {
        live = new LiveTestSupport();
        logs = UploadLogManager.getInstance(live.activity);
        db = GameLogDbDao.getInstance(live.activity);
        // Runs the live check once without any upload properties set; the first test calls it
        // again after setting them.
        live.supportedLive("log1");
    }

    /**
     * Writes the text as that day's log file, creating the folders first.
     */
    private File dayLog(String day, String text) throws Exception {
        File file = new File(live.activity.getExternalFilesDir(null), "wxgamelive/ilink/logs/Logs_" + day + ".xlog");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s). It returns the row once its status matches,
     * and otherwise fails with a message naming the day and the status.
     */
    private GameLogInfo awaitStatus(String day, int status) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            GameLogInfo row = db.selectByLogTime(day);
            if (row != null && row.getUploadStatus() == status) return row;
            Thread.sleep(10);
        }
        throw new AssertionError("log " + day + " never reached " + status);
    }

    @Test
    public void aDaysLogIsUploadedAndAMissingOneIsNot() throws Exception {
        dayLog("20261201", "log of the first");
        // The live check asks for the day's log.
        System.setProperty("stub.uploadLog", "true");
        System.setProperty("stub.logTime", "20261201");
        try {
            live.supportedLive("log1");
            GameLogInfo row = awaitStatus("20261201", 2);
            // Reads the uploaded file back from the path stored on the row, to show that the day's
            // text arrived unchanged.
            java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(row.getLogCosPath()).openConnection();
            assertEquals("log of the first", new String(get.getInputStream().readAllBytes()));

            // No file was written for this day, so the requested upload must not even create a
            // row.
            System.setProperty("stub.logTime", "20261130");
            live.supportedLive("log1");
            Thread.sleep(100);
            assertNull(db.selectByLogTime("20261130"));
        } finally {
            // Cleared even after a failure, so that no later live check is asked for a log.
            System.clearProperty("stub.uploadLog");
            System.clearProperty("stub.logTime");
        }
    }

    @Test
    public void failedUploadsAreRetriedThreeTimesAndDoneOnesForgotten() throws Exception {
        dayLog("20261202", "retry me");
        GameLogInfo failed = new GameLogInfo();
        failed.setLogTime("20261202");
        failed.setUploadStatus(3);
        failed.setRetryTimes(1);
        db.insertOrUpdate(failed);
        GameLogInfo tooMany = new GameLogInfo();
        tooMany.setLogTime("20261203");
        tooMany.setUploadStatus(3);
        tooMany.setRetryTimes(4);
        db.insertOrUpdate(tooMany);
        GameLogInfo done = new GameLogInfo();
        done.setLogTime("20261204");
        done.setUploadStatus(2);
        db.insertOrUpdate(done);

        logs.checkLogUploadStatus();
        // The failed row with one retry is tried again and ends uploaded with two retries. The row
        // with four retries is dropped, and so is the row already marked done.
        assertEquals(2, awaitStatus("20261202", 2).getRetryTimes());
        assertNull(db.selectByLogTime("20261203"));
        assertNull(db.selectByLogTime("20261204"));
    }

    @Test
    public void aLiveThatDidNotEndCleanlySendsItsLog() throws Exception {
        // Today's date in the same yyyyMMdd form as the log file names, for example 20261201.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        dayLog(today, "the live of today");
        logs.markStartLivingForDiagnosis();
        assertEquals(4, db.selectByLogTime(today).getUploadStatus());
        // With false, the marked day's log is uploaded.
        logs.checkLogUploadExpected(false);
        awaitStatus(today, 2);

        logs.markStartLivingForDiagnosis();
        // Deleting the mark removes the row at once.
        logs.deleteLivingDiagnosisMark();
        assertNull(db.selectByLogTime(today));
        logs.markStartLivingForDiagnosis();
        // With true, the mark is dropped: the row is already gone right after the call.
        logs.checkLogUploadExpected(true);
        assertNull(db.selectByLogTime(today));
    }
}
