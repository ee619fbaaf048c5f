/*
 * Base for the HTTP API requests. A subclass supplies the path and the body. doRequest builds the
 * URL from HTTP_HOST, the path and a query of common client parameters, signs it and sends it
 * through HttpClient. It then unwraps the BaseResp reply into a result callback. Headers are
 * collected in mHeaders while the query is built, so addCommParams has to run before getHeader is
 * read.
 */
package com.tencent.estv.livesdk.httprequest;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.estv.http.HttpCallback;
import com.tencent.estv.http.HttpClient;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.TGASHA256EncryptUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> {
    /**
     * Shared by every request instance and bumped once per addCommParams call, so the first
     * request sends seq=1 and the next sends seq=2.
     */
    public static int REQUEST_SEQ = 1;
    /**
     * Must be set before doRequest; while it is empty, the URL holds only the path and the query.
     */
    public static String HTTP_HOST = "";

    protected final Map<String, String> mHeaders = new HashMap<>();

    protected abstract String getPath();
    protected abstract String getParams();

    private String addCommParams(String url){
        final StringBuilder params = new StringBuilder();

        InitParamBean param = InitData.getInstance().initParamBean;

        String appType = param.accessType;
        if(TextUtils.isEmpty(appType)){
            appType = "0";
        }
        // Only model is URI-encoded; the other values are appended as they are.
        params.append("?sdk_appid=").append(param.sdkAppId)
                .append("&client_type=").append("1")
                .append("&app_type=").append(appType)
                .append("&client_ver=").append(getClient())
                .append("&seq=").append(REQUEST_SEQ++)
                .append("&userid=").append(param.gameUid)
                .append("&openid=").append(param.openId)
                .append("&model=").append(Uri.encode(param.model))
                .append("&os_ver=").append(Build.VERSION.SDK_INT)
                .append("&area=").append(param.areaId)
                .append("&partition=").append(param.partition)
                .append("&platid=").append("1")
                .append("&account_type=").append(param.accountType);

        if(InitData.getInstance().authInfo != null){
            mHeaders.put("X-ESTV-AuthToken", InitData.getInstance().authInfo.auth_token);
        }

        // The token covers the path, the query string and the body from getParams. The body is
        // built again for sending, so getParams must return the same text both times or the
        // signature will not match the body.
        String token = TGASHA256EncryptUtil.getToken(getPath(), params.toString(), getParams(), param.secretKey);
        mHeaders.put("X-ESTV-Token", token);

        return url + params.toString();
    }

    private String getClient(){
        // A pluginVersion of 0 falls back to a fixed client version string.
        if(InitData.getInstance().pluginVersion == 0){
            return "10190840005";
        }
        else{
            return String.valueOf(InitData.getInstance().pluginVersion);
        }
    }

    public void doRequest(final Type type, final BaseResult<T> result){
        String fullUrl = HTTP_HOST + getPath();
        String url = addCommParams(fullUrl);

        HttpClient.getInstance().doRequest(url, getParams(), getHeader(), new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    BaseResp resp = (BaseResp) GsonUtils.fromJson(data, type);
                    if(resp.isSuccessful()){
                        T t = (T)resp.data;
                        result.onResult(t);
                    }
                    else{
                        result.onError(resp.result, "resp result != 0");
                    }
                } catch (Exception e) {
                    result.onError(-10, "响应解析出错: " + e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String errMsg) {
                result.onError(code, errMsg);
            }
        });
    }

    public Map<String, String> getHeader(){
        return mHeaders;
    }
}
