// Replacement for the tracing library (not served): a span with its attributes and how it ended.
package com.tencent.zplan.zplantracing;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ZPlanSpan {
    public final String name;
    private final ZPlanSpanContext context;
    public final String parentSpanId;
    public final Map<String, String> attributes = new LinkedHashMap<>();
    /** null while open, then "ok" or the error. */
    public volatile String status;

    ZPlanSpan(String name, ZPlanSpanContext context, String parentSpanId) {
        this.name = name;
        this.context = context;
        this.parentSpanId = parentSpanId;
    }

    public ZPlanSpanContext getContext() {
        return context;
    }

    public synchronized void updateAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void endOk() {
        end("ok");
    }

    public void endError(String error) {
        end(error);
    }

    private void end(String status) {
        if (this.status != null) return;
        this.status = status;
        ZPlanSpanFactory.finished.add(this);
    }
}
