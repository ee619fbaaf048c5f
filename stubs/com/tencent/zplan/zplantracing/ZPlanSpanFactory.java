// Replacement for the tracing library (not served): starts spans in memory, child spans in their
// parent's trace, and keeps the ended ones.
package com.tencent.zplan.zplantracing;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ZPlanSpanFactory {
    public static final List<ZPlanSpan> finished = new CopyOnWriteArrayList<>();

    public static ZPlanSpan startSpan(String name, ZPlanSpanContext parent) {
        String traceId = parent != null ? parent.traceId : UUID.randomUUID().toString();
        return new ZPlanSpan(name, new ZPlanSpanContext(traceId, UUID.randomUUID().toString()),
                parent != null ? parent.spanId : null);
    }
}
