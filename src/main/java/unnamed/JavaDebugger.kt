package unnamed

import java.io.DataInputStream
import java.io.IOException
import java.net.Socket

/**
 * Attaches to a Java program started with a JDWP agent listening on [DebugPort] of this machine.
 */
class JavaDebugger : Debugger() {
	private var socket: Socket? = null

	/**
	 * Connects and performs the JDWP handshake, retrying while the program starts up.
	 */
	fun attach() {
		var lastError: IOException? = null
		// 20 tries 250 ms apart give the agent about 5 seconds to start listening.
		for (attempt in 0 until 20) {
			try {
				val s = Socket("127.0.0.1", DebugPort.get())
				s.getOutputStream().write(HANDSHAKE)
				val reply = ByteArray(HANDSHAKE.size)
				// The agent echoes the 14 handshake bytes. An early close throws EOFException,
				// which is retried.
				DataInputStream(s.getInputStream()).readFully(reply)
				if (!reply.contentEquals(HANDSHAKE)) throw IOException("Not a JDWP agent")
				socket = s
				return
			} catch (e: IOException) {
				lastError = e
				Thread.sleep(250)
			}
		}
		throw lastError!!
	}

	companion object {
		private val HANDSHAKE = "JDWP-Handshake".toByteArray(Charsets.US_ASCII)
	}
}
