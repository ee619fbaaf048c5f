/*
 * A single eagerly created instance holds the adapter in a plain field. getAdapter returns
 * whatever setAdapter last stored, and a later setAdapter replaces the earlier adapter.
 */
package com.tencent.slugsdk.gameAdapter;

/** Holds the game's adapter, set by SlugWebAdapter.initSlugSDKConfig; null before that. */
public class GameAdapterManager {
    private static final GameAdapterManager instance = new GameAdapterManager();
    private GameAdapter adapter;

    public static GameAdapterManager getInstance() {
        return instance;
    }

    public GameAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(GameAdapter adapter) {
        this.adapter = adapter;
    }
}
