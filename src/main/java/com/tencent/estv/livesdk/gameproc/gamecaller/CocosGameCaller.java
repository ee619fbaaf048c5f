package com.tencent.estv.livesdk.gameproc.gamecaller;

/**
 * Behaves exactly as EngineGameCaller; its simple class name is the tag on its log lines.
 */
public class CocosGameCaller extends EngineGameCaller {
    public CocosGameCaller(int clientType) {
        super(clientType);
    }
}
