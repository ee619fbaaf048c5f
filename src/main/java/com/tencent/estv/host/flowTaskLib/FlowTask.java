/*
 * A single flow step of type FLOW_RECORD_TYPE_TASK; subclasses implement process and report
 * completion through the dispatcher passed in.
 */
package com.tencent.estv.host.flowTaskLib;

/** A step that works on the flow's data and calls the dispatcher's next() or error() when done. */
public abstract class FlowTask<T> implements FlowRecord {
    @Override
    public FlowRecordType getTaskType() {
        return FlowRecordType.FLOW_RECORD_TYPE_TASK;
    }

    public abstract void process(T data, FlowTaskDispatcher<T> dispatcher);
}
