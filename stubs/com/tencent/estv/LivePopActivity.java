// Stand-in for the live-streaming plugin (the plugin zip's code, which can't be had here): a page of
// the plugin (see PluginPage).
package com.tencent.estv;

public class LivePopActivity extends com.tencent.estv.home.PluginPage {
}
