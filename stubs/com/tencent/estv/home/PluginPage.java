// Stand-in for the live-streaming plugin (the plugin zip's code, which can't be had here): a page of
// the plugin. It prints the extras it was opened with; closing it tells the game the user left.
package com.tencent.estv.home;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;

public class PluginPage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        System.out.println(getClass().getSimpleName() + " opened with " + (extras == null ? "{}" : extras.toString()));
    }

    @Override
    public void finish() {
        super.finish();
        PluginDataHolder.getInstance().callGameEngine("{\"type\":\"1\",\"data\":\"0\"}", null);
    }
}
