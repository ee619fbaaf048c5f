/*
 * Reports tracking parameters to the tracking library: room, tournament and match are always empty
 * strings, and only the environment label changes, mapped from the shared init data's envId.
 */
package com.tencent.estv.livesdk.report;

import com.tencent.box.trackLite.IParamProvider;
import com.tencent.estv.livesdk.pluginproc.InitData;

public class BoxParamProvider implements IParamProvider {

    @Override
    public String getRoomID() {
        return "";
    }

    @Override
    public String getTournamentId() {
        return "";
    }

    @Override
    public String getMatchName() {
        return "";
    }

    @Override
    public String getEnv() {
        // Any id other than 0, 1 or 4, such as 2 or 3, falls through to "pro".
        switch (InitData.getInstance().envId) {
            case 0:
                return "local";
            case 1:
                return "test";
            case 4:
                return "pre";
            default:
                return "pro";
        }
    }
}
