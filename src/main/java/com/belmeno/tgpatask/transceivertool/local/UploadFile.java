/*
 * Uploads one file from the app's own package directory to COS as a local task. exceuteLocalTask
 * validates the request on the caller's thread, then runs an AsyncTask on the cached pool. That
 * task checks the file and posts its size, MD5 and the task parameters to the platform's
 * getfiletoken endpoint. It reads an authorization code and a COS host from the reply, zips the
 * file under the task uuid, PUTs the zip and deletes it. The result code and message go to the
 * callback, if one is set, and to the report, whichever step ended the run.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile implements ILocalTask {
    /**
     * 在子线程执行Content的解析后的任务
     *
     * @param taskParam  Content解析后的任务参数
     * @param aTaskUuid  本地任务的uuid,内部产生
     * @param aCallback  本地命令的回调，可以向TGDP反馈一些数据
     * @return 处理结果，错误码
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam taskParam, String aTaskUuid,VmpCallback aCallback) {
        int result = checkParam(taskParam.param);
        if(result!= ErrorCode.SUCCESS.getKey())
            return result;
        // The token endpoint is built from the configured host plus a fixed path, so a change of
        // host in the base config takes effect for the next task.
        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/getfiletoken");
        AsyncTask data = new AsyncTask(urlPath,taskParam,aTaskUuid,aCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(data);
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     *
     * 根据任务类型检查任务参数是否合法
     */
    @Override
    public int checkParam(HashMap<String, String> aTaskParam) {
        // Needs the app context for the package-name check below, so the manager must be
        // initialised before any task runs.
        if(TransceiverManager.getInstance().getAppContext() == null){
            LogUtil.e("TGPATask","please init first");
            return  ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // Filenames shorter than two characters are rejected as well as missing ones.
        if (null == aTaskParam.get("filename")||aTaskParam.get("filename").length()<2) {
            LogUtil.e("TGPATask","no filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if(!isInPackageDir(aTaskParam.get("filename"), TransceiverManager.getInstance().getAppContext().getPackageName())){
            LogUtil.e("TGPATask","can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Canonicalises the path, which resolves ".." and links, and accepts it only if some directory
     * segment, not the final name, equals the package name. For example,
     * "/data/data/com.x.app/files/a.log" splits into "", "data", "data", "com.x.app", "files",
     * "a.log", and index 3 matches "com.x.app". An IOException during canonicalisation counts as
     * outside the package.
     */
    private static boolean isInPackageDir(String aPath, String aPackageName) {
        if (aPath == null || aPackageName == null || aPackageName.isEmpty())
            return false;
        try {
            String canonical = new File(aPath).getCanonicalPath();
            String[] segments = canonical.split(java.util.regex.Pattern.quote(File.separator));
            for (int i = 0; i < segments.length - 1; i++) {
                if (segments[i].equals(aPackageName))
                    return true;
            }
        } catch (IOException e) {
            LogUtil.e("TGPATask", e.toString());
        }
        return false;
    }

    /**
     * Holds the token reply; code stays -1 and data stays empty unless parsing gets that far.
     */
    static class TaskConfig {
        int code = -1;
        String message = "";
        HashMap<String,String> data = new HashMap<>();
        /**
         * Needs "code", "errmsg" and a "data" object, and any missing one makes it return false.
         * Fields read before the failure keep their values.
         */
        boolean parseJson(JSONObject aJsonObject){
            try{
                code = aJsonObject.getInt("code");
                message = aJsonObject.getString("errmsg");
                JSONObject dataJson = aJsonObject.getJSONObject("data");
                @SuppressWarnings("unchecked")
                Iterator<String> keys = dataJson.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    // Keys with JSON null values are skipped, so callers see them as absent, while
                    // other values are stored as strings.
                    if(!dataJson.isNull(key))
                        data.put(key,dataJson.getString(key));
                }
                return true;
            }
            catch( JSONException exception){
                LogUtil.e("TGPATask", exception.toString());
            }
            return false;
        }
    }
    /**
     * The fields cosAccessCode and cosUrl start unset and are filled only by parseResp, so the
     * upload step must come after a successful parseResp.
     */
    private static class AsyncTask implements Runnable{
        /**
         * Starts at SUCCESS and is overwritten by whichever step fails; an early return still
         * reaches the finally block with this value.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();
        private String cosAccessCode;
        private String cosUrl;
        private String urlPath;
        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customPipeCallback;
        AsyncTask(String aUrlPath,LocalTaskParam aRawData,String aUuid,VmpCallback aCallback){
            urlPath = aUrlPath;
            rawData = aRawData;
            uuid = aUuid;
            customPipeCallback = aCallback;
        }
        @Override
        public void run() {
            //保存日志回调用的json参数
            JSONObject callbackDataJson = new JSONObject();
            JSONObject apiJsonContent = new JSONObject();
            JSONObject cbkDataJsonContent = new JSONObject();
            // Elapsed time is measured from here, so failed runs also report how long they took
            // before stopping.
            long start = System.currentTimeMillis();
            String errMessage = "";
            String srcPath = rawData.param.get("filename");
            try{
                //检查文件是否存在
                if (!FileUtil.checkFileExsits(srcPath) ) {
                    LogUtil.e("TGPATask", "src file is not existed");
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    errMessage = "src file is not existed";
                    return;
                }
                //生成Tgp平台生成ftoken所需的请求数据
                HashMap<String,String> data = new HashMap<>(rawData.param);
                data.put("filesize",String.valueOf(FileUtil.getFileSize(srcPath)));
                data.put("md5", CosSigUtil.getFileMD5(srcPath)); //获取本地文件MD5值
                TransceiverManager.getInstance().refreshNetworkInfo();
                String reqData = new CustomPipeReq(data).generatePostParam();
                if (null == reqData) {
                    LogUtil.e("TGPATask", "generate requestData failed");
                    resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    errMessage = "generate requestData failed";
                    return ;
                }
                //发送请Tgp平台获取ftoken,并解析
                LogUtil.i("TGPATask",String.format("request remote server Data:%s",reqData));
                HttpUtil httpUtil = new HttpUtil();
                // The token request uses a connect timeout of 1000 and a read timeout of 3000,
                // while the COS upload below uses 3000 for both.
                httpUtil.setmConnectTimeout(1000);
                httpUtil.setmReadTimeout(3000);
                String res = httpUtil.post(urlPath, reqData);
                if (res == null){
                    LogUtil.e("TGPATask","remote server response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    errMessage = "no response from remote svr";
                    return ;
                }
                //响应中包含cos授权码，不输出响应内容
                LogUtil.i("TGPATask",String.format("remote server response length:%d",res.length()));
                // Fills cosAccessCode and cosUrl as a side effect, so nothing after this point may
                // run if it returns false.
                if(!parseResp(res)){
                    LogUtil.e("TGPATask","remote server invalid response");
                    resCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                    errMessage = "invalid response";
                    return;
                }
                //生成压缩文件
                String exFileDir = String.format("%s/%s",FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),"ENQSDK/upload");
                if(!FileUtil.createDirs(exFileDir))
                {
                    LogUtil.e("TGPATask","create dir failed");
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    errMessage = "create dir failed";
                    return;
                }
                // The zip name includes the task uuid, so a leftover file with the same name stops
                // the task rather than being overwritten.
                String exFile = String.format("%s/uploadFile_%s.zip",exFileDir,uuid);
                if(FileUtil.checkFileExsits(exFile)){
                    LogUtil.e("TGPATask","zipfile has been existed");
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    errMessage = "zipfile has been existed";
                    return;
                }
                if(!FileUtil.compress(srcPath,exFile))
                {
                    LogUtil.e("TGPATask","compress file failed");
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    errMessage = "compress file failed";
                    return;
                }
                //把文件上传到cos
                HttpUtil cosHttpUtil = new HttpUtil();
                cosHttpUtil.setmReadTimeout(3000);
                cosHttpUtil.setmConnectTimeout(3000);
                int cosRes = cosHttpUtil.putFile(cosUrl,cosAccessCode,exFile);//文件上传

                // The zip is deleted as soon as putFile returns, before the status is checked, so
                // it is removed on success and on failure alike.
                FileUtil.deleteFile(exFile);  //删除压缩文件

                //判断cos返回数据是否正确
                if (cosRes == 0) {
                    LogUtil.d("TGPATask", "cosServer resp is null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    errMessage = "cosServer resp is null";
                } else if (cosRes == 200) {
                    LogUtil.d("TGPATask", "uplod file to cos, ok");
                } else {
                    LogUtil.e("TGPATask", "cosServer response: auth fail");
                    resCode = ErrorCode.ERROR_AUTH_COS.getKey();
                    errMessage = "cosServer response: auth fail";
                }
            }
            catch (Exception e){
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMessage = e.toString();
            }
            finally {
                try{
                    // Builds {"localTaskApi":{"code","msg","param","data":{"result"},"cmd"}}. The
                    // result in data is the same resCode written as a string.
                    cbkDataJsonContent.put("result",String.valueOf(resCode));
                    apiJsonContent.put("code",resCode);
                    apiJsonContent.put("msg",errMessage);
                    apiJsonContent.put("param", LocalTaskParam.generateJsonStr(rawData));
                    apiJsonContent.put("data",cbkDataJsonContent);
                    apiJsonContent.put("cmd",rawData.cmd);

                    callbackDataJson.put("localTaskApi",apiJsonContent);
                    if(customPipeCallback!=null){
                        customPipeCallback.notifySystemInfo(callbackDataJson.toString());
                    }

                    long elapseTime = System.currentTimeMillis() - start;
                    HashMap<String,String> rptData = new HashMap<>();
                    rptData.put("type", rawData.type);
                    rptData.put("cmd", rawData.cmd);
                    rptData.put("name", rawData.name);
                    rptData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    rptData.put("taskUuid", uuid);
                    rptData.put("invokeCode", "");//本地任务执行的客户端，暂时没有使用
                    rptData.put("executeCode", String.valueOf(resCode));
                    rptData.put("executeTime", String.valueOf(elapseTime));
                    rptData.put("executeResult", cbkDataJsonContent.toString());
                    // The report is sent even when there is no callback, and executeResult carries
                    // the same data object the callback saw.
                    ReportBase.report("localTaskApi",rptData);
                }
                catch (Exception e){
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }

        }

        /**
         *
         * @param aResp tgp服务器返回的http包体
         * @return 服务器返回的ftoken等信息有效则返回true，否则返回false
         */
        private boolean parseResp(String aResp){
            if(aResp == null)
                return false;
            try{
                TaskConfig config = new TaskConfig();
                if(!config.parseJson(new JSONObject(aResp)))
                    return false;
                if( config.code != 0)
                    return false;
                cosAccessCode = config.data.get("authCodes");
                cosUrl = config.data.get("cosHost");
                if(cosAccessCode == null||cosAccessCode.length() < 2|| cosUrl == null||cosUrl.length()<2)
                    return false;
                cosUrl = String.format("https://%s",cosUrl);
            }catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
