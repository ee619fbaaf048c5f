/*
 * Carries a local task's cmd, type, name and parameter map, and turns one into JSON text. The
 * fields start empty, so a fresh instance serialises as {"cmd":"","type":"","name":"","param":{}};
 * a JSONException yields "{}" instead.
 */
package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** A local task as the game hands it over: its cmd, type, name and parameters. */
public class LocalTaskParam {
    public String cmd = "";
    public String type = "";
    public String name = "";
    public HashMap<String, String> param = new HashMap<>();

    public static String generateJsonStr(LocalTaskParam taskParam) {
        try {
            return new JSONObject().put("cmd", taskParam.cmd).put("type", taskParam.type)
                    .put("name", taskParam.name).put("param", new JSONObject(taskParam.param)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
