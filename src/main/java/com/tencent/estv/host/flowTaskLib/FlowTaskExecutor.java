/*
 * Fluent builder over one FlowTaskDispatcher made for the given data. addFlow appends steps, and
 * execute hands the result callback to the dispatcher, which starts them.
 */
package com.tencent.estv.host.flowTaskLib;

/** Builds a flow over one data object and runs its steps in the order added. */
public class FlowTaskExecutor<T> {
    private final FlowTaskDispatcher<T> dispatcher;

    private FlowTaskExecutor(T data) {
        dispatcher = new FlowTaskDispatcher<>(data);
    }

    public static <T> FlowTaskExecutor<T> create(T data) {
        return new FlowTaskExecutor<>(data);
    }

    /**
     * Returns this for chaining, so create(d).addFlow(a).addFlow(b).execute(r) runs a, then b.
     */
    public FlowTaskExecutor<T> addFlow(FlowRecord record) {
        dispatcher.addRecord(record);
        return this;
    }

    /** Starts the first step on this thread; a second call throws. */
    public void execute(FlowTaskResult<T> result) {
        dispatcher.doDispatch(result);
    }
}
