/*
 * Builds the JSON body for a request to the module's server by nesting the task's string map under
 * "data" and adding the current netaccesstype from TransceiverManager.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** A request to the module's server carrying the task's data and the network type. */
public class CustomPipeReq {
    private final HashMap<String, String> data;

    public CustomPipeReq(HashMap<String, String> data) {
        this.data = data;
    }

    /** The JSON body, or null if it can't be built. */
    public String generatePostParam() {
        // Any JSONException or NullPointerException while building gives null, so callers must
        // check before sending.
        try {
            return new JSONObject().put("data", new JSONObject(data))
                    .put("netaccesstype", TransceiverManager.getInstance().netaccesstype).toString();
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
