// Replacement for the tracing library (not served): a span's trace and span ids.
package com.tencent.zplan.zplantracing;

public final class ZPlanSpanContext {
    public final String traceId;
    public final String spanId;

    public ZPlanSpanContext(String traceId, String spanId) {
        this.traceId = traceId;
        this.spanId = spanId;
    }
}
