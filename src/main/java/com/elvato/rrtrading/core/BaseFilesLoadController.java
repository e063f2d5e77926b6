package com.elvato.rrtrading.core;

import android.os.Handler;
import android.os.Looper;

import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files (PDFs) one after another on a single background thread, shared by
 * {@link FilesLoadController} (int ids) and {@link FilesTextIDLoadController} (String ids).
 * Call its methods from the main thread; the delegates are told on the main thread when a task is
 * scheduled, started and completed. A task counts as in progress from scheduling until its
 * completion is delivered.
 *
 * @param <K> the task id type
 * @param <D> the delegate type
 */
public abstract class BaseFilesLoadController<K, D> {

    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<D> delegates = new ArrayList<>();
    private final Set<K> tasksInProgress = new HashSet<>();

    /**
     * Downloads url into file; id names the task in the delegate callbacks.
     */
    public static class LoadTask<K> {
        final K id;
        final String url;
        final File file;

        protected LoadTask(K id, String url, File file) {
            this.id = id;
            this.url = url;
            this.file = file;
        }
    }

    protected abstract void notifyScheduled(D delegate, K id, String info);

    protected abstract void notifyStarted(D delegate, K id, String info);

    protected abstract void notifyCompleted(D delegate, K id, boolean success, String info);

    public void registerDelegate(D delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void unregisterDelegate(D delegate) {
        delegates.remove(delegate);
    }

    public boolean isTaskInProgress(K id) {
        return tasksInProgress.contains(id);
    }

    /**
     * Queues the download. The info string of every callback is the target file's path, or on a
     * failed completion the error message.
     */
    public void scheduleFileLoadTask(final LoadTask<K> task) {
        final String path = task.file.getAbsolutePath();
        tasksInProgress.add(task.id);
        for (D delegate : new ArrayList<>(delegates)) {
            notifyScheduled(delegate, task.id, path);
        }

        QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (D delegate : new ArrayList<>(delegates)) {
                            notifyStarted(delegate, task.id, path);
                        }
                    }
                });

                boolean success;
                String info;
                try {
                    Network.downloadImage(task.file, new NetworkRequest(task.url));
                    success = true;
                    info = path;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    info = String.valueOf(e.getMessage());
                }

                final boolean finalSuccess = success;
                final String finalInfo = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tasksInProgress.remove(task.id);
                        for (D delegate : new ArrayList<>(delegates)) {
                            notifyCompleted(delegate, task.id, finalSuccess, finalInfo);
                        }
                    }
                });
            }
        });
    }
}
