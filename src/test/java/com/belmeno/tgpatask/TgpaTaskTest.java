/*
 * Tests the qos start, stop and clear flow and the upload task under Robolectric, with a stub
 * server started before each test. Results arrive asynchronously through the VmpCallback sink,
 * which queues each message's localTaskApi object; next() takes one, so each accepted task call is
 * paired with a next(). setUp turns qos on with qosType ctcc4G on a faked LTE mobile network.
 * tearDown cancels every session on the shared QosService instance and clears the properties, so
 * no test leaks state into the next.
 */
package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.local.UploadFile;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TgpaTaskTest {
    private final BlockingQueue<JSONObject> results = new LinkedBlockingQueue<>();
    private Context context;
    private final QosService qos = QosService.getInstance();
    /**
     * A message without localTaskApi throws AssertionError that carries the raw text, on whatever
     * thread called the sink.
     */
    private final VmpCallback sink = info -> {
        try {
            results.add(new JSONObject(info).getJSONObject("localTaskApi"));
        } catch (Exception e) {
            throw new AssertionError(info, e);
        }
    };

    @Before
    public void setUp() throws Exception {
        stubserver.GameServer.start();
        context = RuntimeEnvironment.getApplication();
        TransceiverManager.getInstance().init(context, sink);

        // These properties and the LTE mobile network make up the setting in which a start is
        // expected to succeed; each refusal test changes one of them.
        System.setProperty("tgpa.qos", "true");
        System.setProperty("tgpa.qosType", "ctcc4G");
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
    }

    @After
    public void tearDown() {
        qos.cancelQosAll();
        System.clearProperty("tgpa.qos");
        System.clearProperty("tgpa.qosType");
    }

    private void network(int type, int dataType) {
        // READ_PHONE_STATE is granted so the data network type set below can be read.
        Shadows.shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The active network's type (mobile or Wi-Fi) and the telephony data type (LTE or NR) are
        // set separately, so a test can vary either one.
        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        Shadows.shadowOf(context.getSystemService(TelephonyManager.class)).setDataNetworkType(dataType);
    }

    /**
     * Builds a task with cmd qos and one parameter; callers add more through param.put or change
     * cmd.
     */
    private static LocalTaskParam task(String key, String value) {
        LocalTaskParam param = new LocalTaskParam();
        param.cmd = "qos";
        param.param.put(key, value);
        return param;
    }

    private JSONObject next() throws InterruptedException {
        // A null after ten seconds means no answer came, and the assertion reports that as the
        // failure instead of a later NullPointerException.
        JSONObject result = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no result", result != null);
        return result;
    }

    private String recordFile() throws Exception {
        return FileUtil.getStringFromFile(FileUtil.getExFileDir(context) + "/" + ConfigConsts.QOSLOCALFILE);
    }

    @Test
    public void startAndStopQosForTwoIpsWithAToken() throws Exception {
        LocalTaskParam first = task("ip", "10.0.0.1");
        first.param.put("duration", "600");
        // A return of 0 only means the task was accepted; the outcome arrives later through the
        // sink.
        assertEquals(0, qos.startQosApp(first));
        JSONObject started = next();
        assertEquals("0", started.getString("code"));
        assertEquals(600, started.getJSONObject("data").getInt("qosDuration"));
        assertTrue(started.getJSONObject("data").getBoolean("qosState"));
        assertEquals(0, qos.startQosApp(task("ip", "10.0.0.2")));
        // The second IP is given no duration, yet its result is expected to report 600 as well.
        assertEquals(600, next().getJSONObject("data").getInt("qosDuration"));
        assertTrue(qos.isQosByIp("10.0.0.1") && qos.isQosByIp("10.0.0.2"));
        // The whole file content is the failure message, so a missing IP shows what was written.
        assertTrue(recordFile(), recordFile().contains("10.0.0.2"));

        assertEquals(0, qos.stopQosApp(task("ip", "10.0.0.1")));
        JSONObject stopped = next();
        assertFalse(stopped.getJSONObject("data").getBoolean("qosState"));
        assertFalse(qos.isQosByDevice());
        assertEquals("{\"qos\":{\"record\":[]}}", recordFile());
    }

    @Test
    public void startIsRefusedWithoutIpSwitchMobileDataOrToken() throws Exception {
        // Without an ip, start and stop are both refused synchronously with
        // ERROR_PARAM_TASK_INVALID, and nothing goes to the sink.
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), qos.startQosApp(task("duration", "60")));
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), qos.stopQosApp(task("duration", "60")));
        // With the switch off the refusal is also synchronous; the switch is turned back on at
        // once for the cases that follow.
        System.setProperty("tgpa.qos", "false");
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), qos.startQosApp(task("ip", "10.0.0.3")));
        System.setProperty("tgpa.qos", "true");

        // On Wi-Fi the call is accepted, but ERROR_NETENV_UNSUPPORT comes back through the sink as
        // a string code.
        network(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_LTE);
        qos.startQosApp(task("ip", "10.0.0.3"));
        assertEquals(ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr(), next().getString("code"));

        // On NR with the token URL pointed at /enq/none, a start is expected to fail with the same
        // code; the finally block restores the property even when the assertion fails.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        String tokenUrl = System.getProperty("tgpa.securityTokenUrl");
        System.setProperty("tgpa.securityTokenUrl", "https://127.0.0.1/enq/none");
        try {
            qos.startQosApp(task("ip", "10.0.0.3"));
            assertEquals(ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr(), next().getString("code"));
        } finally {
            System.setProperty("tgpa.securityTokenUrl", tokenUrl);
        }
        // None of the refused starts may leave a session for that IP.
        assertFalse(qos.isQosByIp("10.0.0.3"));
    }

    @Test
    public void clearingStopsTheServersSessionsAndEmptiesTheRecords() throws Exception {
        // A token is fetched first so that the following start can go through.
        assertTrue(qos.refreshSecurityToken());
        qos.startQosApp(task("ip", "10.0.0.4"));
        next();
        // The correlationId stored in the record file is used below as the instanceId for querying
        // the stub directly.
        String id = new JSONObject(recordFile()).getJSONObject("qos").getJSONArray("record").getJSONObject(0).getString("correlationId");
        qos.clearQosByIp("10.0.0.4");
        assertFalse(qos.isQosByIp("10.0.0.4"));
        String query = "{\"instanceId\":[\"" + id + "\"],\"qosType\":\"ctcc4G\"}";
        // After clearQosByIp, the stub is expected to report fail for that instance.
        assertEquals("fail", new JSONObject(new HttpUtil().post("https://127.0.0.1/enq/queryQos", query)).getJSONObject("data").getString(id));

        // A second session is started on the stub directly, bypassing QosService, and a record for
        // it is written by hand with an end 600 s ahead. clearHistoryQos then has a session to end
        // that the service never started itself.
        String started = new HttpUtil().post("https://127.0.0.1/enq/startQos", "{\"ips\":[\"10.0.0.5\"],\"durations\":[\"\"]}");
        String id2 = new JSONObject(started).getJSONObject("data").getJSONObject("qosIpInstanceIdMap").getString("10.0.0.5");
        long end = System.currentTimeMillis() / 1000 + 600;
        FileUtil.saveFile(FileUtil.getExFileDir(context) + "/" + ConfigConsts.QOSLOCALFILE, "{\"qos\":{\"record\":[{\"ip\":\"10.0.0.5\",\"correlationId\":\""
                + id2 + "\",\"qosType\":\"ctcc4G\",\"endTimeStamp\":" + end + "}]}}");
        query = "{\"instanceId\":[\"" + id2 + "\"],\"qosType\":\"ctcc4G\"}";
        assertEquals("success", new JSONObject(new HttpUtil().post("https://127.0.0.1/enq/queryQos", query)).getJSONObject("data").getString(id2));
        qos.clearHistoryQos();
        // The clear leaves an empty JSON object, unlike the empty record list left by stopQosApp,
        // and the stub then reports the session as fail.
        assertEquals("{}", recordFile());
        assertEquals("fail", new JSONObject(new HttpUtil().post("https://127.0.0.1/enq/queryQos", query)).getJSONObject("data").getString(id2));
    }

    @Test
    public void uploadFileZipsAndPutsAnAppFileOnly() throws Exception {
        // The log sits under filesDir/<package name>, which checkParam accepts, while /etc/hosts
        // below is refused with ERROR_PRIVATE_FILE.
        File dir = new File(context.getFilesDir(), context.getPackageName());
        dir.mkdirs();
        File log = new File(dir, "game.log");
        Files.write(log.toPath(), "log line".getBytes());
        UploadFile upload = new UploadFile();
        LocalTaskParam param = task("filename", log.getPath());
        param.cmd = "upload";
        // Returns 0 and reports later: result "0" means success, and the temporary zip named after
        // task id u1 must be gone afterwards.
        assertEquals(0, upload.exceuteLocalTask(param, "u1", sink));
        JSONObject done = next();
        assertEquals(done.toString(), "0", done.getJSONObject("data").getString("result"));
        assertFalse(new File(FileUtil.getExFileDir(context) + "/ENQSDK/upload/uploadFile_u1.zip").exists());

        // checkParam answers synchronously, so no next() is needed for these two cases.
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), upload.checkParam(task("name", "x").param));
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(), upload.checkParam(task("filename", "/etc/hosts").param));
        // A missing file is not refused up front; it is reported through the sink with
        // ERROR_SYSTEM_NO_FILE.
        upload.exceuteLocalTask(task("filename", new File(dir, "missing.log").getPath()), "u2", sink);
        assertEquals(ErrorCode.ERROR_SYSTEM_NO_FILE.getKeyStr(), next().getJSONObject("data").getString("result"));
    }
}
