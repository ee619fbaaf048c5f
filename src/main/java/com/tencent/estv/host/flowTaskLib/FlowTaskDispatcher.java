/*
 * Runs flow records one after another against one shared data object, moving to the next record
 * each time a task calls next. A multi-task record holds the sequence until each of its
 * sub-records has called next. When the index passes the last record, the listener gets the
 * initial data; interrupt and error report early. All listener calls are posted to the main
 * thread, and doDispatch may run only once, after every record is added.
 */
package com.tencent.estv.host.flowTaskLib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：任务执行协调器
 */
public class FlowTaskDispatcher<T> {

    private static final String TAG = "livesdk_FlowTask";

    private final List<FlowRecord> mRecordList = new ArrayList<>();
    private final T mInitData;

    private FlowTaskResult<T> mTaskResult;
    private int mRecordIndex = -1;  //-1代表未开始执行
    /**
     * Number of next calls still expected from the running multi-task; at 0, a single next
     * advances.
     */
    private int mMultiCount = 0;
    private Handler mHandler;

    public FlowTaskDispatcher(T initData) {
        this.mInitData = initData;
    }

    void addRecord(FlowRecord record) {
        mRecordList.add(record);
    }

    public synchronized void next() {
        // Example: a multi-task with 3 sub-records sets the count to 3; next calls lower it to 2,
        // 1, then 0, and only that third call runs doTask.
        if (mMultiCount > 0) {
            mMultiCount--;
        }
        if (mMultiCount == 0) {
            doTask();
        }
    }

    /**
     * Only posts data to onResult; the index and count stay as they are.
     */
    public synchronized void interrupt(final T data) {
        if (mTaskResult != null) {
            postMainHandler(new Runnable() {
                @Override
                public void run() {
                    mTaskResult.onResult(data);
                }
            });
        }
    }

    public void error(String error) {
        //error情况, 回调外面监听
        Log.e(TAG, "执行异常:" + error);
        if (mTaskResult != null) {
            postMainHandler(new Runnable() {
                @Override
                public void run() {
                    mTaskResult.onError(error);
                }
            });
        }
    }

    void doDispatch(FlowTaskResult<T> result) {
        // The first doTask moves the index off -1, so a second dispatch throws.
        if (mRecordIndex != -1) {
            throw new IllegalStateException("The FlowTaskExecutor only start once");
        }
        Log.e(TAG, String.format("doDispatch，record数量: %d", mRecordList.size()));
        this.mTaskResult = result;
        doTask();
    }

    private void doTask() {
        mRecordIndex++;
        // With an empty record list, the first doTask lands here and reports the initial data at
        // once.
        if (mRecordIndex >= mRecordList.size()) {
            Log.e(TAG, "执行结束");
            //执行结束, 回调外面监听
            if (mTaskResult != null) {
                postMainHandler(new Runnable() {
                    @Override
                    public void run() {
                        mTaskResult.onResult(mInitData);
                    }
                });
            }
            return;
        }
        FlowRecord flowRecord = mRecordList.get(mRecordIndex);
        switch (flowRecord.getTaskType()) {
            case FLOW_RECORD_TYPE_TASK:
                FlowTask flowTask = (FlowTask) flowRecord;
                flowTask.process(mInitData, this);
                break;
            case FLOW_RECORD_TYPE_MULTI_TASK:
                FlowMultiTask multiTask = (FlowMultiTask) flowRecord;
                // The count is set before process, so sub-records that call next during process
                // are already counted.
                mMultiCount = multiTask.getFlowRecords().size();
                multiTask.process(mInitData, this);
                break;
            default:
                break;
        }
    }

    private void postMainHandler(Runnable runnable) {
        if (mHandler == null) {
            // Created on first use and bound to the main looper, so every listener call runs on
            // the UI thread.
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
    }
}
