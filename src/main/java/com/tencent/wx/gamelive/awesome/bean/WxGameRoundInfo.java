/*
 * Carries a round id, a status and an optional score, and writes them as a three-key JSONObject.
 */
package com.tencent.wx.gamelive.awesome.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class WxGameRoundInfo {
    public String round_id;
    public int round_status;
    public int score;
    public WxGameRoundInfo(String round_id, int round_status ) {
        this.round_id = round_id;
        this.round_status = round_status;
    }
    /**
     * The two-argument constructor leaves score at 0, and 0 is then written as event_score.
     */
    public WxGameRoundInfo(String round_id, int round_status, int scroe) {
        this.round_id = round_id;
        this.round_status = round_status;
        this.score = scroe;
    }

    /**
     * Annotation type holding the status codes 1 to 5; nothing here checks that round_status is
     * one of them.
     */
    public @interface WxRoundStatusState {
        /**
         * 上报事件
         */
        int NEXT_STATUS_UPLOAD_EVENT = 1;
        /**
         * 删除视频
         */
        int NEXT_STATUS_DELELE_VIDEO = 2;
        /**
         * 触发视频上传行为
         */
        int NEXT_STATUS_UPLOAD_VIDEO = 3;

        /**
         * 延迟上传视频
         */
        int NEXT_STATUS_DELAY_UPLOAD_VIDEO = 4;
        /**
         * 等待事件分析
         */
        int NEXT_STATUS_EVENT_ANALYSING = 5;
    }
    public JSONObject getJsonObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("round_id", round_id);
            jsonObject.put("round_status", round_status);
            // The score field is sent under the key "event_score".
            jsonObject.put("event_score", score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
