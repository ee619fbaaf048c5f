package com.tencent.estv.livesdk;

public final class R {
    private R() {}

    public static final class anim {
        public static final int slugsdk_translate_down = 2130772015;
        public static final int slugsdk_translate_none = 2130772017;
        public static final int slugsdk_translate_up = 2130772019;
        private anim() {}
    }
    public static final class layout {
        public static final int activity_load = 2131492895;
        private layout() {}
    }
    public static final class id {
        public static final int box_track_elementId = 2131296361;
        public static final int box_track_param = 2131296362;
        public static final int container = 2131296411;
        private id() {}
    }
    public static final class style {
        public static final int troop_Transparent = 2131755778;
        public static final int troop_normal = 2131755779;
        private style() {}
    }
}
