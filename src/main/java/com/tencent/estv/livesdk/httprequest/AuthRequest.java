/*
 * Builds the JSON body for the auth endpoint from the account values passed to the constructor,
 * some fixed flags, the config keys and an auth type that depends on the environment. BaseRequest
 * signs and sends the body.
 */
package com.tencent.estv.livesdk.httprequest;

import android.text.TextUtils;

import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest<T> extends BaseRequest<T> {

    private final String nickName;
    private final String avatarUrl;
    private final String msdkParams;
    private final String refreshToken;

    public AuthRequest(String msdkParams, String nickName, String avatarUrl, String refreshToken) {
        this.msdkParams = msdkParams;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.refreshToken = refreshToken;
    }

    @Override
    protected String getParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("msdk_params", msdkParams);
            params.put("is_ws", 0);
            params.put("config_key", ConfigKey.getCollections());
            params.put("encrypt_type", 1);

            // Android's JSONObject.put removes the key when the value is null, so a null nickname
            // or avatar is left out of the body.
            params.put("nickname", nickName);
            params.put("avatar", avatarUrl);

            // 仅在有refresh_token时携带
            if(!TextUtils.isEmpty(refreshToken)){
                params.put("refresh_token", refreshToken);
            }

            // 内外网体验环境下标记鉴权类型
            if(InitData.getInstance().envId == Environment.INNER_TIYAN.ID || InitData.getInstance().envId == Environment.OUTTER_TIYAN.ID){
                params.put("auth_type", "tiyan");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    @Override
    protected String getPath() {
        return "/v1/core/auth";
    }
}
