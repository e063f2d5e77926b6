/*
 * Gives the int-id download queue one shared instance and maps the base class's generic callbacks
 * onto the int-based Delegate.
 */
package com.elvato.rrtrading.core;

import java.io.File;

/**
 * Download queue for files named by an int id (manual and news PDFs). Shares its thread with
 * {@link FilesTextIDLoadController}; see {@link BaseFilesLoadController}.
 */
public class FilesLoadController extends BaseFilesLoadController<Integer, FilesLoadController.Delegate> {

    private static FilesLoadController instance;

    public interface Delegate {
        void onTaskScheduled(int taskId, String info);

        void onTaskStarted(int taskId, String info);

        void onTaskCompleted(int taskId, boolean success, String info);
    }

    /**
     * Boxes the int id so it keys tasksInProgress like the Integer passed to isTaskInProgress.
     */
    public static class FileLoadTask extends LoadTask<Integer> {
        public FileLoadTask(int id, String url, File file) {
            super(id, url, file);
        }
    }

    /**
     * Creates the instance on first use; synchronized so concurrent first calls get the same one.
     */
    public static synchronized FilesLoadController getInstance() {
        if (instance == null) {
            instance = new FilesLoadController();
        }
        return instance;
    }

    /**
     * The Integer id is unboxed to int for each delegate call.
     */
    @Override
    protected void notifyScheduled(Delegate delegate, Integer id, String info) {
        delegate.onTaskScheduled(id, info);
    }

    @Override
    protected void notifyStarted(Delegate delegate, Integer id, String info) {
        delegate.onTaskStarted(id, info);
    }

    @Override
    protected void notifyCompleted(Delegate delegate, Integer id, boolean success, String info) {
        delegate.onTaskCompleted(id, success, info);
    }
}
