// Stand-in for the comm library's platform glue (outside code): keeps the context and handler.
package com.tencent.mars.ilink.comm;

import android.content.Context;
import android.os.Handler;

public class PlatformComm {
    static Context context;
    static Handler handler;

    public static void init(Context ctx, Handler h) {
        context = ctx;
        handler = h;
    }
}
