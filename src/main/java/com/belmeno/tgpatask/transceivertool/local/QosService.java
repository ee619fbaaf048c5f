/*
 * Tracks QoS sessions per IP: it starts them by posting to the enq/startQos endpoint and stops
 * them through enq/queryQos and enq/stopQos on the configured host. startQosApp and stopQosApp
 * check their input on the calling thread, then do the network work on a new thread and push a
 * localTaskApi JSON result through the manager's signalPipeCallback. Active sessions live in
 * ipQoSInfoMap, and rsyncQosRecord writes that map to a local JSON file after each change.
 * clearHistoryQos reads the file back, stops the sessions whose end time has not passed, then
 * empties it. Ping monitors started per IP are kept in ipPingMonitorInfoMap and are stopped by
 * cancelQosAll.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.QosConfig;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is one instance, reached through getInstance. Shared state sits in plain HashMaps, so
 * cancelQosAll, addQosInfo, isQosByDevice and the worker blocks lock on this instance around map
 * access, while isQosByIp, clearQosByIp and clearHistoryQos do not lock.
 */
public class QosService {

    /**
     * Starts empty and is replaced only when refreshSecurityToken finds a "result" field in its
     * response.
     */
    private String securityToken = "";

    /**
     * Set at the same moment as the token: a random UUID with its hyphens removed and upper-cased,
     * giving 32 characters. It stays null until the first successful refresh.
     */
    private String nonce;

    /**
     * Time of the last successful token refresh, formatted with the pattern
     * yyyy-MM-dd'T'HH:mm:ss'Z'. It stays null before that.
     */
    private String mdatetime;

    /**
     * Maps each requested IP to the uuid returned by startQos. clearHistoryQos and cancelQosAll
     * replace it with a new empty map.
     */
    private HashMap<String, String> qosEventIdMap = new HashMap<>();

    /**
     * Holds one tag for the whole service, not one per IP, so each successful start overwrites the
     * previous tag.
     */
    private String qosEventTag = "";

    /**
     * Keyed by IP. Each value is a JSONObject holding correlationId, qosType and endTimeStamp, the
     * end time in epoch seconds. This map feeds isQosByIp, isQosByDevice, the cancel paths and the
     * persisted record file.
     */
    private HashMap<String, JSONObject> ipQoSInfoMap = new HashMap<>();

    /**
     * One monitor per IP, created by the worker thread in startQosApp. An existing monitor is
     * stopped before its entry is replaced.
     */
    private HashMap<String, PingMonitor> ipPingMonitorInfoMap = new HashMap<>();

    /**
     * Returns null for an IP that never had a successful start, or after the map was reset.
     */
    public String getQosEventId(String ip){
        return qosEventIdMap.get(ip);
    }

    public String getQosEventTag(){return qosEventTag;}

    public void setQosEventId(String ip, String qosEventId){
        qosEventIdMap.put(ip, qosEventId);
    }

    public void setQosEventTag(String tag){
        qosEventTag = tag;
    }

    public String getSecurityToken(){
        return securityToken;
    }

    /**
     * The holder class is initialised on first access, so the instance is created lazily, and the
     * JVM's class-initialisation guarantee ensures it is created only once.
     */
    public static QosService getInstance() {
        return QosService.QosServiceInstance.INSTANCE;
    }

    /**
     * Does nothing if the record file is absent. Otherwise it sends a stop request for each
     * still-running session listed in the file, then overwrites the file with "{}" and resets the
     * event id map and tag. It leaves ipQoSInfoMap untouched.
     */
    public void clearHistoryQos(){
        String filePath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), ConfigConsts.QOSLOCALFILE);
        if (FileUtil.checkFileExsits(filePath)) {
            LogUtil.i("TGPATask", "try to init qos record by file");
            try {
                String s = FileUtil.getStringFromFile(filePath);
                JSONObject jsonObject = new JSONObject(s);
                // Expects the shape rsyncQosRecord writes, {"qos":{"record":[...]}}. A file
                // holding only "{}" makes getJSONObject throw; the outer catch logs that, and the
                // finally block still runs.
                JSONArray qosRecord = jsonObject.getJSONObject("qos").getJSONArray("record");
                // Converted to seconds because endTimeStamp is stored in epoch seconds.
                long nowTs = System.currentTimeMillis()/1000;
                long endTs;
                for (int i = 0; i < qosRecord.length(); i++) {
                    // Read outside the inner try, so a record without endTimeStamp jumps to the
                    // outer catch, and the records after it are not processed.
                    endTs = qosRecord.getJSONObject(i).getLong("endTimeStamp");
                    try{
                        String correlationId = qosRecord.getJSONObject(i).getString("correlationId");
                        String qosType = qosRecord.getJSONObject(i).getString("qosType");
                        // Only unexpired records with a non-empty correlationId and qosType get a
                        // stop request. For example, endTs 1000 with nowTs 990 is cancelled, while
                        // endTs 980 is skipped.
                        if (endTs > nowTs && !correlationId.equals("") && !qosType.equals("")) {
                            String ipInfo = "ip:" + qosRecord.getJSONObject(i).getString("ip");
                            String cancelQosResult = cancelQosByCorrelationId(correlationId, qosType);
                            LogUtil.i("TGPATask", String.format("[qos delete]%s %s %s", ipInfo, correlationId, cancelQosResult));
                        }

                    }catch (Exception e){
                        // This getString can itself throw if the record has no "ip", which ends
                        // the loop through the outer catch.
                        LogUtil.e("TGPATask", "ip:" + qosRecord.getJSONObject(i).getString("ip") +  ",error:" + e.toString());
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
                LogUtil.e("TGPATask", e.toString());
            }finally {
                try {
                    FileUtil.saveFile(filePath, "{}");
                    qosEventIdMap = new HashMap<>();
                    qosEventTag = "";
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e("TGPATask", e.toString());
                }
            }
        }
    }

    /**
     * Returns true only while the current time in milliseconds is below endTimeStamp × 1000. For
     * example, an endTimeStamp of 1,000,570 stays active until 1,000,570,000 ms. Unknown IPs and
     * entries without a readable endTimeStamp give false.
     */
    public boolean isQosByIp(String ip){
        if (ipQoSInfoMap.containsKey(ip)){
            long tmp;
            try{
                tmp = ipQoSInfoMap.get(ip).getLong("endTimeStamp") * 1000;
            }catch (Exception e){
                LogUtil.e("TGPATask", e.toString());
                return false;
            }
           if (System.currentTimeMillis() < tmp){
               return true;
           }else{
               return false;
           }
        }
        return false;
    }

    /**
     * Returns true as soon as any tracked IP is unexpired, using the same millisecond comparison
     * as isQosByIp. Iteration order over the HashMap is unspecified, and a malformed entry ends
     * the scan with false even if a later entry is still active.
     */
    public synchronized boolean isQosByDevice(){
        for (String ip: ipQoSInfoMap.keySet()){
            long tmp;
            try{
                tmp = ipQoSInfoMap.get(ip).getLong("endTimeStamp") * 1000;
            }catch (Exception e){
                LogUtil.e("TGPATask", e.toString());
                break;
            }
            if (System.currentTimeMillis() < tmp){
                return true;
            }
        }
        return false;
    }

    /**
     * Performs a GET on the configured token URL with 3-second connect and read timeouts, and
     * reports the elapsed time and raw body under "qosApiMonitor" before parsing. It returns true
     * only when the body parses and contains "result"; otherwise the previous token, nonce and
     * time are kept.
     */
    public boolean refreshSecurityToken() {
        // 刷新安全令牌
        HashMap<String, String> netDataMap = new HashMap<>();
        netDataMap.put("function", "qos189gettoken");
        netDataMap.put("method", "GET");
        long startTime = System.currentTimeMillis();
        String httpUrl = TransceiverManager.getInstance().getControlConfig().getQosConfig().getSecurityTokenUrl();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(3000);
        String respStr = httpUtil.get(httpUrl);
        long endTime = System.currentTimeMillis();
        // Wall-clock milliseconds spanning the whole get call, including any time spent waiting on
        // a timeout.
        long costTime = endTime - startTime;
        netDataMap.put("costTime", String.valueOf(costTime));
        // HttpUtil.get returning null is reported with empty code and message, and counts as a
        // failure.
        if (respStr == null) {
            LogUtil.e("TGPATask","response is null");
            netDataMap.put("respMsg", "");
            netDataMap.put("respCode", "");
            ReportBase.report("qosApiMonitor", netDataMap);
            return false;
        }
        LogUtil.i("TGPATask", "response is " + respStr);
        // "200" is recorded whenever get returned a non-null body. The actual HTTP status is not
        // read here.
        netDataMap.put("respCode", "200");
        netDataMap.put("respMsg", respStr);
        ReportBase.report("qosApiMonitor", netDataMap);
        try {
            JSONObject respJsonObject = new JSONObject(respStr);
            if (respJsonObject.has("result")) {
                securityToken = respJsonObject.getString("result");
                // A new nonce and time are generated together with the token, so all three always
                // come from the same refresh.
                nonce = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                mdatetime = DateUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss'Z'");
                return true;
            }
        }catch (Exception e){
            LogUtil.e("TGPATask", e.toString());
        }
        return false;
    }

    /**
     * Posts {"instanceId":[correlationId],"qosType":qosType} and returns true only when the
     * response has code 0 and data[correlationId] equals "success". A null response, a parse error
     * or a missing key all yield false. The callers use this result to decide whether a stop
     * request is sent.
     */
    private boolean queryQosByCorrelationId(String correlationId, String qosType){
        ArrayList<String> correlationIdList = new ArrayList<>();
        correlationIdList.add(correlationId);
        // The host comes from the base config and the scheme is always https. Both timeouts below
        // are 10 seconds.
        String httpUrl = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/queryQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10000);
        httpUtil.setmReadTimeout(10000);
        JSONObject jsonObject = new JSONObject();
        try{
            JSONArray jsonArray = new JSONArray();
            for (String tmp:correlationIdList){
                jsonArray.put(tmp);
            }
            jsonObject.put("instanceId", jsonArray);
            jsonObject.put("qosType", qosType);
            String respStr = httpUtil.post(httpUrl, jsonObject.toString());
            if (respStr == null){
                return false;
            }else{
                JSONObject respJsonObj = new JSONObject(respStr);
                if (respJsonObj.getInt("code") == 0){
                    if (respJsonObj.getJSONObject("data").getString(correlationId).equals("success")){
                        return true;
                    }
                }
            }
        }catch (Exception e){
            // The exception is only logged; control falls through to return false.
            LogUtil.e("TGPATask", String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIdList.toString(), e.toString()));
        }
        return false;
    }


    /**
     * Resets the event tag and ids, sends a stop request for every tracked session, stops every
     * ping monitor, clears both maps and rewrites the record file. It holds this instance's lock
     * throughout, including during the blocking HTTP calls.
     */
    public synchronized void cancelQosAll(){
        qosEventTag = "";
        qosEventIdMap = new HashMap<>();
        // With nothing tracked, the file is still rewritten so that it holds an empty record list.
        if (ipQoSInfoMap.size() <= 0 && ipPingMonitorInfoMap.size() <= 0){
            rsyncQosRecord();
            return;
        }
        JSONObject cancelResMap = new JSONObject();
        for(Map.Entry<String, JSONObject> entry:ipQoSInfoMap.entrySet()){
            JSONObject tmp = entry.getValue();
            try {
                // The stored result per IP is the server's code as a string, "-2" if the request
                // or its parsing failed, or "-3" when the stored entry lacks correlationId or
                // qosType.
                String cancelRes = cancelQosByCorrelationId(tmp.getString("correlationId"), tmp.getString("qosType"));
                cancelResMap.put(entry.getKey(), cancelRes);
            } catch (JSONException e) {
                e.printStackTrace();
                try{
                    cancelResMap.put(entry.getKey(), "-3");
                }catch (JSONException e1){
                    e1.printStackTrace();
                    LogUtil.e("TGPATask", e.toString());
                }
            }
        }

        // Monitors are stopped only after all stop requests have been sent, and null entries are
        // skipped.
        for (String ip: ipPingMonitorInfoMap.keySet()){
            if (ipPingMonitorInfoMap.get(ip) != null){
                ipPingMonitorInfoMap.get(ip).stopMonitor();
            }
        }

        LogUtil.i("TGPATask", "cancelQoSResult:"+cancelResMap.toString());
        // Both maps are cleared whatever the cancel results were, so an IP whose stop failed is
        // also dropped from tracking and from the file.
        ipQoSInfoMap.clear();
        ipPingMonitorInfoMap.clear();
        rsyncQosRecord();
    }

    /**
     * Wraps the single id in a list so that both overloads send the same request body.
     */
    private String cancelQosByCorrelationId(String correlationId, String qosType){
        ArrayList<String> correlationIdList = new ArrayList<>();
        correlationIdList.add(correlationId);
        return cancelQosByCorrelationId(correlationIdList, qosType);
    }

    /**
     * Posts the same body shape as queryQosByCorrelationId to enq/stopQos and returns the
     * response's integer "code" as a string. It returns "-2" for a null response or any exception,
     * including a response without a numeric code.
     */
    private String cancelQosByCorrelationId(ArrayList<String> correlationIdList, String qosType){
        String httpUrl = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/stopQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10000);
        httpUtil.setmReadTimeout(10000);
        JSONObject jsonObject = new JSONObject();
        try{
            JSONArray jsonArray = new JSONArray();
            for (String tmp:correlationIdList){
                jsonArray.put(tmp);
            }
            jsonObject.put("instanceId", jsonArray);
            jsonObject.put("qosType", qosType);
            String respStr = httpUtil.post(httpUrl, jsonObject.toString());
            if (respStr == null){
                return "-2";
            }else{
                JSONObject respJsonObj = new JSONObject(respStr);
                return String.valueOf(respJsonObj.getInt("code"));
            }
        }catch (Exception e){
            LogUtil.e("TGPATask", String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIdList.toString(), e.toString()));
            return "-2";
        }
    }

    public String getNonce(){
        return nonce;
    }

    public String getMdatetime(){
        return mdatetime;
    }

    /**
     * Overwrites the record file with a snapshot of ipQoSInfoMap in the form
     * {"qos":{"record":[{ip,correlationId,qosType,endTimeStamp}]}}, which is the shape
     * clearHistoryQos reads back. Call it after every change to the map.
     */
    private void rsyncQosRecord(){
        String filePath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), ConfigConsts.QOSLOCALFILE);
        // The file is created before the existence check and again if the check still fails, so
        // saveFile has a target.
        FileUtil.createFile(filePath);
        if (!FileUtil.checkFileExsits(filePath)) {
            FileUtil.createFile(filePath);
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject qosStamp = new JSONObject();
        JSONArray qosRecord = new JSONArray();
        try{
            LogUtil.i("TGPATask", "try to init qos record by file");
            for (String ip:ipQoSInfoMap.keySet()){
                JSONObject jObj = new JSONObject();
                jObj.put("ip", ip);
                jObj.put("correlationId", ipQoSInfoMap.get(ip).getString("correlationId"));
                jObj.put("qosType", ipQoSInfoMap.get(ip).getString("qosType"));
                jObj.put("endTimeStamp", ipQoSInfoMap.get(ip).getString("endTimeStamp"));
                qosRecord.put(jObj);
            }
            qosStamp.put("record", qosRecord);
            jsonObject.put("qos", qosStamp);
            // If any entry lacks a field, the exception skips this save and the file keeps its
            // earlier content.
            FileUtil.saveFile(filePath, jsonObject.toString());
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("TGPATask", e.toString());
        }
    }


    public int stopQosApp(final LocalTaskParam param){
        String host = param.param.get("ip");
        if (host == null || host.length() < 4){
            LogUtil.e("TGPATask", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // The cloud-controlled on/off switch is checked before any thread is started.
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()){
            LogUtil.i("TGPATask", "qosService功能无法开启，qos云控未开启");
            return  ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                QosService.getInstance().cancelQosAll();
                try {
                    if (TransceiverManager.getInstance().signalPipeCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject localTaskMapData = new JSONObject();
                        // Read right after the clear, so this is false unless another thread has
                        // added a session in the meantime. The remaining fields are zero or empty.
                        localTaskMapData.put("qosState", QosService.getInstance().isQosByDevice());
                        localTaskMapData.put("qosStartUnixTimestamp", 0);
                        localTaskMapData.put("qosDuration", 0);
                        localTaskMapData.put("qosTag", "");
                        localTaskMapData.put("qosUuid", "");
                        jsonObject.put("code", "0");
                        jsonObject.put("msg", "ok");
                        jsonObject.put("param", LocalTaskParam.generateJsonStr(param));
                        jsonObject.put("data", localTaskMapData);
                        jsonObject.put("cmd", param.cmd);
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("localTaskApi", jsonObject);
                        // Sent only when a callback is registered. This path sends nothing to
                        // ReportBase.
                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject2.toString());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    LogUtil.i("TGPATask", e.toString());
                }
            }
        }
        ).start();

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Records one session per IP, ending qosDuration − 30 seconds from now, and persists all of
     * them with a single file write. It returns the IPs stored, or null when the map is null or
     * empty or the duration is outside 1–3600. An existing entry for the same IP is overwritten.
     */
    public synchronized ArrayList<String> addQosInfo(HashMap<String, String> ipQosInfo, int qosDuration){
        if (ipQosInfo == null || ipQosInfo.size() < 1 || qosDuration < 1 || qosDuration > 3600){
            LogUtil.e("TGPATask", "check param failed");
            return null;
        }
        ArrayList<String> ips = new ArrayList<>();
        for (String ip: ipQosInfo.keySet()){
            // The end time is 30 seconds early. For example, with now = 1,000,000 s and
            // qosDuration 600, endStamp is 1,000,570.
            long endStamp = System.currentTimeMillis()/1000 + qosDuration - 30;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("correlationId", ipQosInfo.get(ip));
                // The qosType comes from the current control config rather than from the server
                // response.
                jsonObject.put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
                jsonObject.put("endTimeStamp", endStamp);
                ipQoSInfoMap.put(ip, jsonObject);
                ips.add(ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rsyncQosRecord();
        return ips;
    }


    /**
     * Does nothing for an unknown IP. Otherwise it sends a stop request only if the query reports
     * the session as "success", then removes the entry and rewrites the file whether or not the
     * stop succeeded.
     */
    public void clearQosByIp(final String ip){
        if (ipQoSInfoMap.containsKey(ip)){
            try {
                if (queryQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"))){
                    cancelQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("TGPATask", String.format("clear ip history error:%s", e.toString()));
            }
            ipQoSInfoMap.remove(ip);
            rsyncQosRecord();
        }
    }
    /**
     * Checks the ip parameter and the QoS config synchronously and returns an error code on
     * failure. Otherwise it returns SUCCESS at once, and a worker thread checks the network,
     * handles tokens, replaces any old session for this IP, optionally pings, calls enq/startQos,
     * records the returned sessions and may start a ping monitor.
     */
    public int startQosApp(final LocalTaskParam param){
        String host = param.param.get("ip");
        if (host == null || host.length() < 4){
            LogUtil.e("TGPATask", "startQosApp invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        final String ip = host;

        // Duration is optional; when absent, an empty string is passed on to the request as it is.
        String durationStr = "";
        if (param.param.containsKey("duration")){
            durationStr = param.param.get("duration");
        }

        final String duration = durationStr;

        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()){
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qos云控未开启");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }
        // This null check must come before the getQosType call below; otherwise a missing config
        // would throw instead of returning an error code.
        if (TransceiverManager.getInstance().getControlConfig().getQosConfig() == null){
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qos配置获取失败");
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }
        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")){
            LogUtil.i("TGPATask", "startQosApp qosService功能无法开启，qosType为空");
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // These locals carry the outcome to the finally block, which runs for every early
                // return inside the try and sends the callback and the report.
                String executeRes = ErrorCode.SUCCESS.getKeyStr();
                String executeMsg = "";
                ArrayList<String> netEnvDetail = new ArrayList<>();
                HashMap<String, String> reportInfo = new HashMap<>();

                JSONObject localTaskMapData = new JSONObject();
                JSONObject localTaskApiData = new JSONObject();

                try {
                    // prepare localTaskApi data info
                    localTaskMapData.put("qosState", QosService.getInstance().isQosByDevice());
                    localTaskMapData.put("qosStartUnixTimestamp", 0);
                    localTaskMapData.put("qosDuration", "");
                    localTaskMapData.put("qosTag", "");
                    localTaskMapData.put("qosUuid", "");
                    // Network info is refreshed before netaccesstype is read, and only "4G" or
                    // "5G" is accepted. A null netaccesstype throws at equals and ends in the
                    // outer catch.
                    TransceiverManager.getInstance().refreshNetworkInfo();
                    if (!(TransceiverManager.getInstance().netaccesstype.equals("4G") || TransceiverManager.getInstance().netaccesstype.equals("5G"))){
                        // 仅支持移动网络
                        executeMsg = "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络";
                        executeRes = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                        reportInfo.put("eventcode", executeRes);
                        LogUtil.i("TGPATask", executeMsg);
                        return;
                    }

                    QosConfig qosConfig = TransceiverManager.getInstance().getControlConfig().getQosConfig();
                    String qosType = qosConfig.getQosType();
                    // For "qCloud" the token refresh is attempted but its result is ignored.
                    // "cmcc4G" needs no token. "ctcc4G" aborts if the refresh fails. Any other
                    // type aborts with ERROR_NETENV_UNSUPPORT.
                    switch (qosType){
                        case "qCloud":
                            QosService.getInstance().refreshSecurityToken();
                            break;
                        case "cmcc4G":
                            LogUtil.i("TGPATask", "startQosApp qosService功能开启，qosType:[" + qosType + "]");
                            break;
                        case "ctcc4G":
                            boolean isRefreshToken = QosService.getInstance().refreshSecurityToken();
                            if (!isRefreshToken){
                                executeMsg = "startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败";
                                executeRes = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                reportInfo.put("eventcode", executeRes);
                                LogUtil.i("TGPATask", executeMsg);
                                return;
                            }
                            LogUtil.i("TGPATask", "qosService功能开启，qosType:[" + qosType + "], 当前正在使用电信4G网络");
                            break;
                        default:
                            executeMsg = "startQosApp qosService功能无法开启，qosType:[" + qosType + "] is incorrect";
                            executeRes = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                            reportInfo.put("eventcode", executeRes);
                            LogUtil.i("TGPATask", executeMsg);
                            return;
                    }

                    // 若已有qos记录，则尝试拆除
                    synchronized (QosService.this) {
                    if (ipQoSInfoMap.containsKey(ip)){
                        try {
                            if (queryQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"))){
                                cancelQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e("TGPATask", String.format("startQosApp clear ip history error:%s", e.toString()));
                        }
                        ipQoSInfoMap.remove(ip);
                        rsyncQosRecord();
                    }
                    }

                    // 开启ping数据检测
                    if (TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect() && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0 && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0){
                        try {
                            int pingCount = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                            if (pingCount > 0){
                                // Sends a fixed 18-byte payload. The native ping result string
                                // becomes part of the network data sent to the server.
                                String pingRes = NativeManager.getInstance().ping(ip, "123456789012345678".getBytes(), pingCount, TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(), TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout());
                                netEnvDetail.add(pingRes);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            LogUtil.e("TGPATask", String.format("startQosApp prepare netData error:%s", e.toString()));
                        }
                    }

                    // enq/startQos
                    ArrayList<String> ipList = new ArrayList<>();
                    ipList.add(ip);
                    // Starts the report fields. netaccesstype falls back to empty, while dbm and
                    // cid are always sent empty.
                    reportInfo.put("netaccesstype", "");
                    if (TransceiverManager.getInstance().netaccesstype != null){
                        reportInfo.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                    }
                    reportInfo.put("ip", ipList.toString());
                    reportInfo.put("netData", netEnvDetail.toString());
                    reportInfo.put("dbm", "");
                    reportInfo.put("cid", "");
                    ArrayList<String> durationList = new ArrayList<>();
                    durationList.add(duration);
                    // The request body is built from a single-IP list, the collected ping results
                    // and a single duration string.
                    QosStrategyReq qosStrategyReq = new QosStrategyReq(ipList, netEnvDetail, durationList);
                    HttpUtil httpUtil = new HttpUtil();
                    httpUtil.setmConnectTimeout(10000);
                    httpUtil.setmReadTimeout(10000);
                    String respStr = httpUtil.post(String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/startQos"), qosStrategyReq.generatePostParam());
                    if (respStr == null){
                        executeMsg = "startQosApp enq qos server response is null";
                        executeRes = ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr();
                        reportInfo.put("eventcode", executeRes);
                        LogUtil.e("TGPATask", executeMsg);
                        return;
                    }
                    LogUtil.i("TGPATask", "startQosApp enq qos server response is " + respStr);
                    ArrayList<String> qosReferIpList = new ArrayList<>();
                    HashMap<String, String> qosMap = new HashMap<>();
                    String qosAtEventId = "";
                    String qosAtEventTag = "";
                    int qosDuration = 0;
                    int monitorDuration = 0;
                    int monitorFreq = 0;
                    boolean isOpenPingMonitor = false;
                    try{
                        JSONObject jsonObject = new JSONObject(respStr);
                        // Fields are read only when code is 0 and data is present. Otherwise the
                        // defaults remain (empty uuid, qosDuration 0, empty qosMap), no session is
                        // added, and the run still ends as SUCCESS. A field missing inside data
                        // throws and yields ERROR_HTTP_RESP_INVALID.
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 0 && jsonObject.has("data")){
                            qosAtEventId = jsonObject.getJSONObject("data").getString("uuid");
                            qosAtEventTag = jsonObject.getJSONObject("data").getString("tag");
                            monitorDuration = jsonObject.getJSONObject("data").getInt("monitorDuration");
                            qosDuration = jsonObject.getJSONObject("data").getInt("qosDuration");
                            monitorFreq = jsonObject.getJSONObject("data").getInt("monitorFreq");
                            isOpenPingMonitor = jsonObject.getJSONObject("data").getBoolean("isOpenPingMonitor");

                            // The durations are clamped to 1–3600, so 7200 and 0 both become 3600.
                            // monitorFreq outside 5–2000 becomes 1000, so 3 becomes 1000 while
                            // 1500 is kept.
                            if (qosDuration > 3600 || qosDuration < 1){
                                // 非法Qos时长时使用默认一小时作为时长
                                qosDuration = 3600;
                            }
                            if (monitorDuration > 3600 || monitorDuration < 1){
                                // 非法监控时长时使用默认一小时作为时长
                                monitorDuration = 3600;
                            }
                            if (monitorFreq > 2000 || monitorFreq < 5){
                                monitorFreq = 1000;
                            }

                            // Entries that are not IPv4 addresses are dropped. This list is used
                            // only in the report.
                            JSONArray referIp = jsonObject.getJSONObject("data").getJSONArray("referIp");
                            for (int i = 0;i < referIp.length(); i ++){
                                String ipTmp = referIp.getString(i);
                                if (NetUtil.isIPv4(ipTmp)){
                                    qosReferIpList.add(ipTmp);
                                }
                            }
                            // Maps each server-chosen IP to its instance id, which becomes that
                            // IP's correlationId. Entries whose value can't be read are logged and
                            // skipped.
                            JSONObject qosIpInstanceMap = jsonObject.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                            Iterator<String> it = qosIpInstanceMap.keys();
                            String key;
                            while (it.hasNext()){
                                key = it.next();
                                try{
                                    String instanceValue = qosIpInstanceMap.getString(key);
                                    qosMap.put(key, instanceValue);
                                }catch (JSONException e){
                                    LogUtil.e("TGPATask", String.format("startQosApp parse qosIpInstanceMap failed:%s", e.toString()));
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        executeMsg = String.format("startQosApp parse qos server response failed:%s", e.toString());
                        executeRes = ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                        reportInfo.put("eventcode", executeRes);
                        LogUtil.i("TGPATask", executeMsg);
                        return;
                    }

                    reportInfo.put("qosUuid", qosAtEventId);
                    // The uuid is stored under the requested ip, even though sessions are stored
                    // under the IPs the server returned.
                    QosService.getInstance().setQosEventId(ip, qosAtEventId);
                    QosService.getInstance().setQosEventTag(qosAtEventTag);
                    reportInfo.put("qosIp", qosMap.keySet().toString());
                    reportInfo.put("qosDuration", String.valueOf(qosDuration));
                    reportInfo.put("qosReferIp", qosReferIpList.toString());
                    reportInfo.put("qosTag", qosAtEventTag);
                    try{
                        localTaskMapData.put("qosTag", qosAtEventTag);
                        localTaskMapData.put("qosUuid", qosAtEventId);
                        // qosMap is filled only after clamping, which puts qosDuration in 1–3600,
                        // so in practice this test depends on qosMap being non-empty.
                        if (qosMap.size() > 0 && qosDuration > 0){
                            // 有有效ip且有效qos时长才请求
                            ArrayList<String> qosIps = QosService.getInstance().addQosInfo(qosMap, qosDuration);
                            if (qosIps != null){
                                reportInfo.put("qosRes", qosIps.toString());
                            }
                            if (qosIps != null && qosIps.size() >= 1){
                                localTaskMapData.put("qosState", QosService.getInstance().isQosByDevice());
                                localTaskMapData.put("qosStartUnixTimestamp", System.currentTimeMillis()/1000);
                                localTaskMapData.put("qosDuration", qosDuration);
                                // Used only for logging: the single session stored matches the
                                // requested ip (case-insensitive).
                                if (qosIps.size() == 1 && qosIps.get(0).compareToIgnoreCase(ip) == 0){
                                    LogUtil.i("TGPATask", "startQosApp qosed ip has been monitored");
                                }
                            }else{
                                LogUtil.i("TGPATask", "startQosApp none ip has been qos");
                            }
                        }
                        // The monitor runs on its own thread. The old monitor is stopped and the
                        // new one stored under the instance lock, but the lock is not held while
                        // startMonitor runs.
                        if (isOpenPingMonitor) {
                            final int finalMonitorDuration = monitorDuration;
                            final int finalMonitorFreq = monitorFreq;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        synchronized (QosService.this) {
                                        if (ipPingMonitorInfoMap.containsKey(ip) && ipPingMonitorInfoMap.get(ip) != null) {
                                            ipPingMonitorInfoMap.get(ip).stopMonitor();
                                            LogUtil.i("TGPATask", "startQosApp ip:" + ip + ",stop old pingMonitor");
                                        }
                                        }
                                        PingMonitor pingMonitor = new PingMonitor();
                                        pingMonitor.startMonitor(ip, finalMonitorDuration, finalMonitorFreq, "", null);
                                        synchronized (QosService.this) { ipPingMonitorInfoMap.put(ip, pingMonitor); }
                                        LogUtil.i("TGPATask", "startQosApp ip:" + ip + ",create new pingMonitor");
                                    }catch (Exception e){
                                        LogUtil.e("TGPATask", "startQosApp ip:" + ip + ",start local pingMonitor error: " + e.toString());
                                    }

                                }
                            }).start();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        LogUtil.i("TGPATask", "startQosApp " + e.toString());
                    }
                    executeRes = ErrorCode.SUCCESS.getKeyStr();
                    executeMsg = "startQosApp ok";
                    reportInfo.put("eventcode", executeRes);
                    LogUtil.i("TGPATask", executeMsg);
                }catch (Exception e){
                    executeMsg = String.format("startQosApp start qos error:%s", e.toString());
                    executeRes = ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr();
                    reportInfo.put("eventcode", executeMsg);
                    LogUtil.i("TGPATask", executeMsg);
                }finally {
                    try{
                        localTaskApiData.put("code", executeRes);
                        localTaskApiData.put("msg", executeMsg);
                        localTaskApiData.put("param", LocalTaskParam.generateJsonStr(param));
                        localTaskApiData.put("data", localTaskMapData);
                        localTaskApiData.put("cmd", param.cmd);
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("localTaskApi", localTaskApiData);
                        if (TransceiverManager.getInstance().signalPipeCallback != null) {
                            LogUtil.i("TGPATask", "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                            TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject2.toString());
                        }  else {
                            LogUtil.i("TGPATask", "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                        }
                        ReportBase.report("qosInfo", reportInfo);
                    }catch (JSONException e1){
                        e1.printStackTrace();
                        LogUtil.i("TGPATask", String.format("startQosApp Exceptin:%s", e1.toString()));
                    }
                }

            }
        }).start();

        // Reflects only that the worker was started; the QoS result arrives later through the
        // callback.
        return ErrorCode.SUCCESS.getKey();

    }

    /**
     * Holder
     */
    private static class QosServiceInstance {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call.
         */
        private static final QosService INSTANCE = new QosService();
    }

}
