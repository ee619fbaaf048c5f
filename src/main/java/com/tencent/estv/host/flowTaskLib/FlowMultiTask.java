/*
 * Groups several tasks into one flow step: process passes the same data and dispatcher to each
 * task in array order, and the dispatcher continues once they report back.
 */
package com.tencent.estv.host.flowTaskLib;

import java.util.Arrays;
import java.util.List;

/** Tasks started together on the same dispatcher; the flow goes on when each has called next(). */
public class FlowMultiTask<T> implements FlowRecord {
    private final List<FlowRecord> records;

    @SafeVarargs
    public FlowMultiTask(FlowTask<T>... tasks) {
        // The Arrays.asList view is fixed-size and backed by the varargs array.
        records = Arrays.<FlowRecord>asList(tasks);
    }

    @Override
    public FlowRecordType getTaskType() {
        return FlowRecordType.FLOW_RECORD_TYPE_MULTI_TASK;
    }

    public List<FlowRecord> getFlowRecords() {
        return records;
    }

    @SuppressWarnings("unchecked")
    public void process(T data, FlowTaskDispatcher<T> dispatcher) {
        // Tasks start one after another on the calling thread, and a task that throws stops the
        // ones after it.
        for (FlowRecord record : records) {
            ((FlowTask<T>) record).process(data, dispatcher);
        }
    }
}
