/*
 * Tests the command server on the loopback interface. One test sends an open command through the
 * running app's server and waits for a browser window titled after the file. The other writes an
 * unknown command to a second, unstarted server and calls its handleClient directly, expecting it
 * to throw.
 */
package com.daltalin.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.daltalin.app.core.AppContext;
import com.daltalin.browser.BrowserWindow;
import com.daltalin.console.ToolsHarness;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandServerTest {

    /** Sends one command line and reads the answer until the server closes the connection. */
    private static String send(int port, String command) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(3000);
            socket.getOutputStream().write(command.getBytes(StandardCharsets.UTF_8));
            // Shutting down the output sends end of stream after the command, while the input
            // stays open for the answer.
            socket.shutdownOutput();
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void opensTheFileItIsSentInTheApp() throws Exception {
        AppContext context = ToolsHarness.launch();
        File notes = new File(AppContext.Companion.getUserHome(), "notes.md");
        Files.write(notes.toPath(), "# Notes".getBytes(StandardCharsets.UTF_8));

        // A command that succeeds gets an empty answer, and the window comes up later, so the test
        // idles until a BrowserWindow exists.
        assertEquals("", send(context.getCommandServer().getPort(), "open " + notes));
        ToolsHarness.idleUntil(() -> !context.findWindows(BrowserWindow.class).isEmpty());
        assertEquals("notes.md", context.findWindows(BrowserWindow.class).iterator().next().getTitle());
    }

    @Test
    public void refusesAnUnknownCommand() throws Exception {
        AppContext context = ToolsHarness.launch();
        // a second server, not started: this test takes its connection
        CommandServer server = new CommandServer(context);
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getPort())) {
            client.getOutputStream().write("delete /".getBytes(StandardCharsets.UTF_8));
            client.shutdownOutput();
            // handleClient runs on the test thread so that its exception reaches assertThrows; the
            // client's bytes are already written and half-closed before the call.
            assertThrows(IllegalArgumentException.class, server::handleClient);
        } finally {
            server.stop();
        }
    }
}
