/*
 * Keeps one shared queue instance, created lazily under the class lock, for String-keyed download
 * tasks. Each notify hook it overrides passes the task id and info unchanged to the matching
 * Delegate method, so a delegate sees scheduled, started and completed events in the order the
 * base class raises them.
 */
package com.elvato.rrtrading.core;

import java.io.File;

/**
 * Download queue for files named by a String id (invoice PDFs). Shares its thread with
 * {@link FilesLoadController}; see {@link BaseFilesLoadController}.
 */
public class FilesTextIDLoadController extends BaseFilesLoadController<String, FilesTextIDLoadController.Delegate> {

    /**
     * Created by the first getInstance call and never reset in this class.
     */
    private static FilesTextIDLoadController instance;

    public interface Delegate {
        void onTaskScheduled(String taskId, String info);

        void onTaskStarted(String taskId, String info);

        void onTaskCompleted(String taskId, boolean success, String info);
    }

    /**
     * Fixes the base LoadTask to String ids and adds nothing of its own.
     */
    public static class FileLoadTask extends LoadTask<String> {
        public FileLoadTask(String id, String url, File file) {
            super(id, url, file);
        }
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized FilesTextIDLoadController getInstance() {
        if (instance == null) {
            instance = new FilesTextIDLoadController();
        }
        return instance;
    }

    @Override
    protected void notifyScheduled(Delegate delegate, String id, String info) {
        delegate.onTaskScheduled(id, info);
    }

    @Override
    protected void notifyStarted(Delegate delegate, String id, String info) {
        delegate.onTaskStarted(id, info);
    }

    @Override
    protected void notifyCompleted(Delegate delegate, String id, boolean success, String info) {
        delegate.onTaskCompleted(id, success, info);
    }
}
