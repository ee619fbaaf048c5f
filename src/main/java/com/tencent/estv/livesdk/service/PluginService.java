package com.tencent.estv.livesdk.service;

/** The plugin service in the game's own process (same-process mode). */
public class PluginService extends PluginProcessService {
}
