/*
 * Reports whether a flow step is a single task or a group of tasks.
 */
package com.tencent.estv.host.flowTaskLib;

/** One step of a flow: a task, or tasks run together. */
public interface FlowRecord {
    enum FlowRecordType {
        FLOW_RECORD_TYPE_TASK,
        FLOW_RECORD_TYPE_MULTI_TASK
    }

    FlowRecordType getTaskType();
}
