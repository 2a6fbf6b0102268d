/*
 * Relays Aria download-task events to a FileDetailActivity: setListener stores the target, and
 * each callback calls one activity method with the task. Stop and resume both go to onTaskPaused,
 * and the failure's exception is dropped.
 */
package com.eldara.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

// Download receiver proxy class
// Target: com.eldara.im.chat.activity.FileDetailActivity
public final class FileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private FileDetailActivity activity;

    @Override
    public void setListener(Object target) {
        // Must run before any callback, since every callback dereferences activity.
        activity = (FileDetailActivity) target;
    }

    @Override public  void onTaskStop(DownloadTask task){
    activity.onTaskPaused(task);
    }
    @Override public  void onTaskResume(DownloadTask task){
    activity.onTaskPaused(task);
    }
    @Override public  void onTaskComplete(DownloadTask task){
    activity.onTaskComplete(task);
    }
    @Override public  void onTaskFail(DownloadTask task, Exception e){
    activity.onTaskFail(task);
    }
    @Override public  void onPre(DownloadTask task){
    activity.onTaskPre(task);
    }
    @Override public  void onTaskRunning(DownloadTask task){
    activity.onTaskRunning(task);
    }

}
