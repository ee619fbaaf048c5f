/*
 * Immutable-by-convention tab description filled entirely through the constructor: names, ids,
 * url, two icon strings, two integer kinds and a red-dot flag.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

public class TabBean {

    /**
     * Copies every argument unchanged without checks, so null strings stay null.
     */
    public TabBean(String name, String id, String tabid, String url, String icon, String act_icon, int tab_type,
                   Boolean isRedPotVisible, int open_type) {
        this.name = name;
        this.id = id;
        this.tabid = tabid;
        this.url = url;
        this.icon = icon;
        this.act_icon = act_icon;
        this.tab_type = tab_type;
        this.isRedPotVisible = isRedPotVisible;
        this.open_type = open_type;
    }

    public String name;
    public String id;
    public String tabid;
    public String url;
    public String icon;
    public String act_icon;
    public int tab_type;
    /**
     * Boxed Boolean, so it can be null, and using it where a plain boolean is needed would then
     * throw NullPointerException.
     */
    public Boolean isRedPotVisible;
    public int open_type;
}
