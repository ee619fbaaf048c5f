/*
 * Process-wide singleton, created lazily through a holder class, that parses the host's init JSON
 * into an InitParamBean and picks the IGameCaller for the game engine. ESTPluginManager.init calls
 * init, and callGameFacade later sends plugin messages out through gameCaller. gameCaller is
 * assigned only in the branches for a known engine type, so it stays null until init runs with
 * one.
 */
package com.tencent.estv.livesdk.gameproc;

import com.tencent.estv.livesdk.gameproc.gamecaller.AndroidCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.CocosCreatorGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.CocosGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.IGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.UE4GameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.UnityGameCaller;
import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.utils.GsonUtils;

import org.json.JSONObject;

public class ESTGameData {

    public IGameCaller gameCaller;
    public InitParamBean initParam;

    private ESTGameData() {
    }

    public static ESTGameData getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final ESTGameData INSTANCE = new ESTGameData();
    }

    // engineType: 1 Unity, 2 UE4, 3 native Android, 4 Cocos, 5 Cocos Creator
    public void init(String params, int engineType) {

        try {
            // initParam is set before the JSONObject parse, so an exception from that parse or
            // from a caller constructor leaves initParam already updated and gameCaller unchanged.
            initParam = GsonUtils.fromJson(params, InitParamBean.class);
            JSONObject kv = new JSONObject(params);
            // Unity takes the callback object and method names, which are empty strings when
            // missing. UE4, Cocos and Cocos Creator take clientType, which is 0 when missing. Any
            // other engineType leaves gameCaller as it was.
            if (engineType == 1) {
                String gameCallbackEntry = kv.optString("gameCallObjName");
                String gameCallbackMethod = kv.optString("gameCallObjMethod");
                gameCaller = new UnityGameCaller(gameCallbackEntry, gameCallbackMethod);
            } else if (engineType == 2) {
                int clientType = kv.optInt("clientType");
                gameCaller = new UE4GameCaller(clientType);
            } else if (engineType == 4) {
                int clientType = kv.optInt("clientType");
                gameCaller = new CocosGameCaller(clientType);
            } else if (engineType == 3) {
                gameCaller = new AndroidCaller();
            } else if (engineType == 5) {
                int clientType = kv.optInt("clientType");
                gameCaller = new CocosCreatorGameCaller(clientType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
