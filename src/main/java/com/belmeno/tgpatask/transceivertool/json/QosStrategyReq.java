/*
 * Builds the JSON body of the QoS strategy request from three string lists gathered by the caller.
 * The lists are kept by reference, so anything added before generatePostParam still appears in the
 * body.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.local.QosService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The body of enq/startQos: the ips, their ping data and durations, with the current token. */
public class QosStrategyReq {
    private final ArrayList<String> ips;
    private final ArrayList<String> netData;
    private final ArrayList<String> durations;

    public QosStrategyReq(ArrayList<String> ips, ArrayList<String> netData, ArrayList<String> durations) {
        this.ips = ips;
        this.netData = netData;
        this.durations = durations;
    }

    /**
     * qosType, token, nonce and mdatetime are read at call time, so the body reflects QosService's
     * values at the moment it is built; nonce and mdatetime go out as strings. A JSONException
     * gives null.
     */
    public String generatePostParam() {
        QosService qos = QosService.getInstance();
        try {
            return new JSONObject().put("ips", new JSONArray(ips)).put("netData", new JSONArray(netData))
                    .put("durations", new JSONArray(durations))
                    .put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType())
                    .put("token", qos.getSecurityToken()).put("nonce", String.valueOf(qos.getNonce()))
                    .put("mdatetime", String.valueOf(qos.getMdatetime())).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
