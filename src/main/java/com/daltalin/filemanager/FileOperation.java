package com.daltalin.filemanager;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.daltalin.app.core.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.concurrent.SynchronousQueue;

import unnamed.FileOperationProgressDialog;

/**
 * Copies (1), moves (2) or deletes (3) the source nodes on a worker thread, showing its progress
 * and asking what to do when a target already exists. The finished listener runs on the UI thread.
 */
public class FileOperation implements FileManager.OnFileConflictListener, OnProgressListener {

    private final AppContext context;
    private final ArrayList<PathNode> sources = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File destination;
    private int type;
    private FileManager.OnFileOperationFinishedListener onFinishedListener;
    private FileOperationProgressDialog dialog;
    private volatile PathNode currentItem;
    private volatile boolean sizeKnown;
    private volatile long totalSize;
    private volatile long doneSize;
    private volatile boolean cancelled;
    private volatile boolean hidden;

    public FileOperation(AppContext context) {
        this.context = context;
    }

    public AppContext getContext() {
        return context;
    }

    public Collection<PathNode> getSources() {
        return sources;
    }

    public void setDestination(File destination) {
        this.destination = destination;
    }

    public void setOperation(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setOnFinishedListener(FileManager.OnFileOperationFinishedListener listener) {
        onFinishedListener = listener;
    }

    public boolean isSizeKnown() {
        return sizeKnown;
    }

    public boolean isIndeterminate() {
        return !sizeKnown || type == 3;
    }

    public int getProgress() {
        return totalSize <= 0 ? 0 : (int) Math.min(100, doneSize * 100 / totalSize);
    }

    public PathNode getCurrentItem() {
        return currentItem;
    }

    /** Stops showing the progress; the operation goes on. */
    public void hide() {
        hidden = true;
    }

    /** Stops the operation at the next item or buffer. */
    public void cancel() {
        cancelled = true;
    }

    public void start() {
        final ArrayList<PathNode> nodes = new ArrayList<>(sources);
        dialog = new FileOperationProgressDialog(this);
        new Thread(() -> {
            try {
                run(nodes);
            } catch (CancellationException e) {
                // cancelled by the user
            } finally {
                handler.post(() -> {
                    dialog.dismiss();
                    if (onFinishedListener != null) onFinishedListener.onFileOperationFinished();
                });
            }
        }).start();
    }

    private void run(ArrayList<PathNode> nodes) {
        if (type != 3) {
            long size = 0;
            for (PathNode node : nodes) size += FileManager.Companion.calculateSize(node.getFile());
            totalSize = size;
            sizeKnown = true;
            refresh();
        }
        for (PathNode node : nodes) {
            if (cancelled) return;
            currentItem = node;
            refresh();
            if (type == 3) {
                FileManager.Companion.deleteRecursively(node.getFile());
                continue;
            }
            File target = new File(destination, node.getName());
            // A move within one file system is a rename; otherwise it is a copy and a delete.
            if (type == 2 && !target.exists() && node.getFile().renameTo(target)) {
                onProgress(FileManager.Companion.calculateSize(target));
                continue;
            }
            boolean copied = FileManager.Companion.copyNode(node, target, this, this);
            if (type == 2 && copied) FileManager.Companion.deleteRecursively(node.getFile());
        }
    }

    private void refresh() {
        handler.post(() -> {
            if (!hidden && dialog != null) dialog.refreshProgress();
        });
    }

    @Override
    public void onProgress(long bytes) {
        if (cancelled) throw new CancellationException();
        doneSize += bytes;
        refresh();
    }

    /** Asks on the UI thread and waits for the answer: skip, replace, or keep both under a new name. */
    @Override
    public int resolveConflict(PathNode source, File conflictFile) {
        final SynchronousQueue<Integer> answer = new SynchronousQueue<>();
        handler.post(() -> new AlertDialog.Builder(context)
                .setTitle(conflictFile.getName())
                .setMessage("A file with this name already exists in " + conflictFile.getParent())
                .setCancelable(false)
                .setNegativeButton("Skip", (d, w) -> answer.offer(FileManager.Companion.getCONFLICT_SKIP()))
                .setNeutralButton("Replace", (d, w) -> answer.offer(FileManager.Companion.getCONFLICT_REPLACE()))
                .setPositiveButton("Keep both", (d, w) -> answer.offer(FileManager.Companion.getCONFLICT_RENAME()))
                .show());
        try {
            return answer.take();
        } catch (InterruptedException e) {
            throw new CancellationException();
        }
    }
}
