/*
 * Adds nothing to EngineGameCaller; only its class name differs, which becomes its log tag.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

public class CocosCreatorGameCaller extends EngineGameCaller {
    public CocosCreatorGameCaller(int clientType) {
        super(clientType);
    }
}
