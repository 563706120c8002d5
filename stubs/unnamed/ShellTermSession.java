/*
 * Stand-in for the shell session of the terminal emulator library the app was built against
 * (Jackpal's "emulatorview" ShellTermSession, served by no registry), written here from the app's
 * callers. On a device the library runs the shell on a pty through the native libterminal.so
 * (com.daltalin.terminal.TermUtils); that library is not built here, so this session runs
 * `sh -i` through java.lang.Process with pipes and does the pty's line discipline itself: typed text
 * is echoed and edited (DEL, ^U) and sent a line at a time on CR, ^D on an empty line ends the
 * shell's input, ^C drops the line and stops the shell's children; output LF shows as CR LF.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daltalin.terminal.TermSession;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ShellTermSession extends TermSession {

    private final Process process;
    private final StringBuilder line = new StringBuilder();
    // 0: text, 1: after ESC, 2: inside a CSI sequence (arrow keys have no meaning in a line)
    private int escape;

    /** Message 1 carries the exit code of the shell; it arrives on the UI thread. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                onProcessExit();
            }
        }
    };

    public ShellTermSession(String initialCommand, Map<String, String> environment) throws IOException {
        String shell = new File("/system/bin/sh").exists() ? "/system/bin/sh" : "/bin/sh";
        ProcessBuilder builder = new ProcessBuilder(shell, "-i");
        for (Map.Entry<String, String> e : environment.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                builder.environment().put(e.getKey(), e.getValue());
            }
        }
        builder.redirectErrorStream(true);
        process = builder.start();
        setTermIn(process.getInputStream());
        setTermOut(process.getOutputStream());
        initializeEmulator();

        Thread waiter = new Thread("ShellTermSession waiter") {
            @Override
            public void run() {
                try {
                    int exitCode = process.waitFor();
                    readerThread.join(2000);
                    handler.sendMessage(handler.obtainMessage(1, exitCode));
                } catch (InterruptedException ignored) {
                }
            }
        };
        waiter.setDaemon(true);
        waiter.start();

        if (initialCommand != null && !initialCommand.isEmpty()) {
            write(initialCommand + '\r');
        }
    }

    @Override
    public void write(String data) {
        StringBuilder echo = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (escape == 1) {
                escape = c == '[' ? 2 : 0;
                continue;
            }
            if (escape == 2) {
                if (c >= 0x40 && c <= 0x7e) escape = 0;
                continue;
            }
            switch (c) {
                case '\r':
                case '\n':
                    line.append('\n');
                    echo.append("\r\n");
                    sendLine(echo);
                    break;
                case 0x7f:
                case '\b':
                    if (line.length() > 0) {
                        line.setLength(line.length() - 1);
                        echo.append("\b \b");
                    }
                    break;
                case 0x15: // ^U
                    for (int n = line.length(); n > 0; n--) echo.append("\b \b");
                    line.setLength(0);
                    break;
                case 0x03: // ^C
                    line.setLength(0);
                    echo.append("^C\r\n");
                    showEcho(echo);
                    // A pty sends SIGINT to the foreground job instead; here every descendant of
                    // the shell is destroyed, but not the shell itself.
                    process.descendants().forEach(ProcessHandle::destroy);
                    super.write("\n");
                    break;
                case 0x04: // ^D
                    if (line.length() == 0) {
                        showEcho(echo);
                        try {
                            process.getOutputStream().close();
                        } catch (IOException ignored) {
                        }
                    } else {
                        sendLine(echo);
                    }
                    break;
                case 27:
                    escape = 1;
                    break;
                default:
                    if (c >= 32 || c == '\t') {
                        line.append(c);
                        echo.append(c);
                    }
            }
        }
        showEcho(echo);
    }

    /** Output as a pty shows it: each LF starts a new line at the first column. */
    @Override
    protected void appendToEmulator(String text) {
        super.appendToEmulator(text.replace("\r\n", "\n").replace("\n", "\r\n"));
    }

    private void showEcho(StringBuilder echo) {
        if (echo.length() > 0) {
            final String text = echo.toString();
            echo.setLength(0);
            uiHandler.post(() -> appendToEmulator(text));
        }
    }

    private void sendLine(StringBuilder echo) {
        showEcho(echo);
        super.write(line.toString());
        line.setLength(0);
    }

    /** Ends the shell and what it runs. */
    public void terminate() {
        // Destroys each descendant and then the shell; the library hangs up the shell's process
        // group instead.
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
    }

    @Override
    public void finish() {
        terminate();
        super.finish();
    }

    public static int getProcessId(ShellTermSession session) {
        return (int) session.process.pid();
    }

    public static Handler getHandler(ShellTermSession session) {
        return session.handler;
    }
}
