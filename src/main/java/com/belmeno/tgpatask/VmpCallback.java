/*
 * One-method callback that local tasks use to pass result text back.
 */
package com.belmeno.tgpatask;

/** The pipe through which local tasks hand their results back to the game. */
public interface VmpCallback {
    void notifySystemInfo(String info);
}
