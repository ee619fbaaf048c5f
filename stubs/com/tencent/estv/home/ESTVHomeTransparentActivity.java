// Stand-in for the live-streaming plugin (the plugin zip's code, which can't be had here): a page of
// the plugin (see PluginPage).
package com.tencent.estv.home;

public class ESTVHomeTransparentActivity extends PluginPage {
}
