/*
 * Groups string constants for reporting: one pair of values for the business channel, and the
 * event codes, each a lowercase name that starts with box_tv_.
 */
package com.tencent.estv.livesdk.report;

public class EventConstant {

    /**
     * Id and token for the business channel, kept side by side as a pair.
     */
    public static class Channel {
        public static final String BUSINESS_CHANNEL_ATTA_ID = "YOUR_ATTA_ID";
        public static final String BUSINESS_CHANNEL_TOKEN = "YOUR_ATTA_TOKEN";
    }

    /**
     * box_tv_
     */
    public static class EventCode {

        /**
         * Event codes are plain strings, and a few drop the underscore between words, such as
         * box_tv_gettablist, so copy them as written rather than rebuilding them from the constant
         * name.
         */
        public static final String BOX_TV_SHADOW_PREPARE = "box_tv_shadow_prepare";
        public static final String BOX_TV_PREPARE = "box_tv_prepare";
        public static final String BOX_TV_GET_TAB_LIST = "box_tv_gettablist";
        public static final String BOX_TV_GET_SKIN_KEY = "box_tv_getskinkey";
        public static final String BOX_TV_GET_PLUGIN = "box_tv_getplugin";
        public static final String BOX_TV_LOAD_PLUGIN = "box_tv_loadplugin";
        public static final String BOX_TV_INIT_BUGLY = "box_tv_init_bugly";
        public static final String BOX_TV_INITIAL = "box_tv_initial";
        public static final String BOX_TV_AUTH = "box_tv_auth";
        public static final String BOX_TV_ESTV_TASK = "box_tv_estv_task";
        public static final String BOX_TV_PLATFORM_VERIFY = "box_tv_platform_verify";
        public static final String BOX_TV_GET_POPUP_WINDOW = "box_tv_get_popup_window";
        public static final String BOX_TV_GET_POPUP_WINDOW_SLAP = "box_tv_get_popup_window_slap";

    }
}
