package com.tencent.slugsdk.minprogram;

/** Where mini-programs' local pages live: <localminiprogramDir>/<appid>/<page>.html. */
public class MinProgramConfig {
    /** Set by SlugMiniProgramActivity to the app's files dir when first opened. */
    public static String localminiprogramDir;
}
