/*
 * Puts a fake JDWP agent on the debug port. One thread accepts a single connection, reads the
 * 14-byte handshake and echoes it back, and attach must complete that exchange for join to return.
 */
package unnamed

import org.junit.Test
import java.io.DataInputStream
import java.net.ServerSocket
import kotlin.concurrent.thread

/** Attaching to a program whose JDWP agent listens on the debug port. */
class JavaDebuggerTest {
    @Test
    fun attachDoesTheHandshake() {
        ServerSocket(DebugPort.get()).use { server ->
            val agent = thread {
                server.accept().use { socket ->
                    val greeting = ByteArray(14)
                    DataInputStream(socket.getInputStream()).readFully(greeting)
                    socket.getOutputStream().write(greeting)
                }
            }
            JavaDebugger().attach()
            agent.join()
        }
    }
}
