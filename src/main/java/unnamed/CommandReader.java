package unnamed;

import com.daltalin.app.util.CommandServer;

import java.net.SocketException;

/**
 * Keeps handling commands on this thread until the server socket closes.
 */
public final class CommandReader implements Runnable {
    public final CommandServer server;

    /**
     * Handles commands until the server socket is closed. Other errors are printed
     * and handling is retried after one second.
     */
    @Override
    public void run() {
        for (;;) {
            try {
                server.handleClient();

            } catch (SocketException e) {
                // A SocketException after the socket is closed is the normal way to stop, so only
                // print it while still open.
                if (!server.getServerSocket().isClosed()) {
                    e.printStackTrace();
                }
                return;

            } catch (Exception e) {
                e.printStackTrace();

                // Pause so a repeating failure does not spin the loop.
                try {
                    Thread.sleep(1000);
                    
                } catch (InterruptedException _ignored) {}
            }
        }
    }

    public CommandReader(CommandServer server) {
        this.server = server;
    }
}
