package com.tencent.estv.livesdk.gameproc.gamecaller;

public class UE4GameCaller extends EngineGameCaller {
    public UE4GameCaller(int clientType) {
        super(clientType);
    }
}
