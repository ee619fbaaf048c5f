/*
 * Adds no members to Session; it only forwards the newActivity flag.
 */
package com.tencent.grobot.biz.xy;

import com.tencent.grobot.biz.Session;

/** A session whose pages run in the JS UI engine. */
public class XYBaseSession extends Session {
    public XYBaseSession(boolean newActivity) {
        super(newActivity);
    }
}
