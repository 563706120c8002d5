/*
 * Runs a small command server on a loopback socket that the constructor binds. The constructor
 * also builds a thread around a CommandReader given this server; start launches that thread and
 * stop closes the socket. handleClient takes one connection, reads its text as a command line,
 * passes it to openFile or getContentUri, writes the returned text back and closes the client.
 */
package com.daltalin.app.util

import android.util.Log
import com.daltalin.app.core.AppContext
import com.daltalin.filemanager.FileManager
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import unnamed.CommandReader
import unnamed.FileReader
import unnamed.ThreadUtils

/*
 * Listens on the loopback interface, on the first free port from 7000 to 7099, and answers one text command
 * ("open <path>" or "contenturi <path>") per connection.
 */

class CommandServer(context: AppContext) {
    val serverSocket: ServerSocket
    private val thread: Thread
    private val appContext: AppContext
    var port: Int = 0
        private set

    init {
        var sock: ServerSocket? = null

        appContext = context
        // Ports are tried in order from 7000; the first successful bind breaks the loop, so port
        // holds the bound port, and if all 100 fail the constructor throws.
        for (i in 0..99) {
            port = 7000 + i
            try {
                sock = ServerSocket(port, 0, InetAddress.getLoopbackAddress())
                break
            } catch (e: Exception) {
                e.printStackTrace()
                sock = null
            }

        }
        if (sock == null)
            throw IllegalStateException("Couldn't open a server socket")
        serverSocket = sock

        thread = Thread(CommandReader(this))
    }

    /**
     * Thread.start may run only once per thread, and a closed socket cannot accept again.
     */
    fun start() {
        if (serverSocket.isClosed)
            throw IllegalStateException("This instance has already been stopped")
        thread.start()
    }

    fun stop() {
        serverSocket.close()
    }

    @Throws(IOException::class)
    fun handleClient() {
        var command: String = ""
        var arg: String = ""

        val client = serverSocket.accept() ?: return
        val clientIn = client.getInputStream()
        val cmdLine = FileReader.readStream(clientIn)
        // command path
        if(cmdLine.contains(' ')) {
            // For "open /tmp/a.txt" the command is "open" and the argument, cut at the first space
            // and trimmed, is "/tmp/a.txt"; with no space the argument stays empty.
            command = cmdLine.substring(0, cmdLine.indexOf(' '))
            arg = cmdLine.substring(cmdLine.indexOf(' ')).trim()
        } else command = cmdLine

        Log.i(CommandServer.TAG, "command $command, args $arg")
        val result = when (command) {
            "open" -> this.openFile(arg)
            "contenturi" -> this.getContentUri(arg)
            else -> throw IllegalArgumentException("Unknown command $command")
        }
        val clientOut = client.getOutputStream()
        FileReader.writeTextToStream(result, clientOut)
        client.close() // serve once
    }

    fun getContentUri(arg: String): String = with(appContext){
        appContext
            .getService(FileManager::class.java).getUriForFile(File(arg))
            .toString()
    }

    fun openFile(arg: String): String = with(appContext) {
        // Opening shows windows and toasts, which only the UI thread may do.
        ThreadUtils.runOnUiThread { appContext.getService(FileManager::class.java).openFile(File(arg)) }
        // The reply is empty and sent at once, before the UI thread has opened the file.
        return ""
    }

    companion object {
        @JvmField
        val TAG = CommandServer::class.java.simpleName
    }
}
