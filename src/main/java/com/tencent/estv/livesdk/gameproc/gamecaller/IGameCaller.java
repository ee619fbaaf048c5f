/*
 * Implemented by EngineGameCaller, whose subclasses differ only by class name.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

/** Hands the live module's messages to the game engine. */
public interface IGameCaller {
    void call(String msg);
}
