/*
 * Stand-in for the terminal session of the terminal emulator library the app was built against
 * (Jackpal's Android-Terminal-Emulator "emulatorview", served by no registry). Written here from
 * the app's callers: it reads a process's output on a thread of its own, feeds it to a
 * TerminalEmulator screen on the UI thread and tells the UpdateCallback; write() sends text to the
 * process; the exit of the process reaches the OnProcessExitListener.
 */
package com.daltalin.terminal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class TermSession {

    public interface OnProcessExitListener {
        void onProcessExit();
    }

    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final TerminalEmulator emulator = new TerminalEmulator(80, 24);
    private InputStream termIn;
    private OutputStream termOut;
    private UpdateCallback updateCallback;
    private OnProcessExitListener processExitListener;
    protected Thread readerThread;
    private boolean utf8Mode;
    private volatile boolean finished;

    public void setTermIn(InputStream termIn) {
        this.termIn = termIn;
    }

    public void setTermOut(OutputStream termOut) {
        this.termOut = termOut;
    }

    public OutputStream getTermOut() {
        return termOut;
    }

    /** Starts reading the process output; the text reaches the screen on the UI thread. */
    public void initializeEmulator() {
        readerThread = new Thread("TermSession reader") {
            @Override
            public void run() {
                char[] buffer = new char[4096];
                // Always decodes UTF-8, whatever setDefaultUTF8Mode set; the library hands raw
                // bytes to its emulator, which decodes them by its own UTF-8 mode.
                try (Reader reader = new InputStreamReader(termIn, StandardCharsets.UTF_8)) {
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        final String text = new String(buffer, 0, n);
                        uiHandler.post(() -> appendToEmulator(text));
                    }
                } catch (IOException e) {
                    // the stream closes when the session finishes
                }
            }
        };
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /** Shows text on the screen as if the process had written it. */
    protected void appendToEmulator(String text) {
        emulator.append(text);
        notifyUpdate();
    }

    protected void notifyUpdate() {
        if (updateCallback != null) {
            updateCallback.onUpdate();
        }
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public TerminalEmulator getEmulator() {
        return emulator;
    }

    /** What the screen and its scrollback show, one line per row. */
    public String getTranscriptText() {
        return emulator.getTranscriptText();
    }

    public void updateSize(int columns, int rows) {
        emulator.resize(columns, rows);
        notifyUpdate();
    }

    public void setDefaultUTF8Mode(boolean utf8Mode) {
        this.utf8Mode = utf8Mode;
    }

    public boolean getUTF8Mode() {
        return utf8Mode;
    }

    public void write(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] data, int offset, int count) {
        if (termOut == null || finished) {
            return;
        }
        try {
            // Writes on the caller's thread; the library queues the bytes for a writer thread of
            // its own.
            termOut.write(data, offset, count);
            termOut.flush();
        } catch (IOException e) {
            // the process is gone; its exit is reported by the session
        }
    }

    public void setProcessExitListener(OnProcessExitListener listener) {
        this.processExitListener = listener;
    }

    /** Called on the UI thread when the process has ended. */
    protected void onProcessExit() {
        if (processExitListener != null) {
            processExitListener.onProcessExit();
        }
    }

    public boolean isRunning() {
        return !finished;
    }

    /** Closes the streams; the reader thread ends with them. */
    public void finish() {
        finished = true;
        try {
            if (termOut != null) termOut.close();
        } catch (IOException ignored) {
        }
        try {
            if (termIn != null) termIn.close();
        } catch (IOException ignored) {
        }
    }
}
