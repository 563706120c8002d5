package unnamed

import java.net.ServerSocket

/**
 * The local TCP port a debugged program listens on; picked free once and then kept.
 */
object DebugPort {
	private var port = 0

	@Synchronized
	fun get(): Int {
		// 0 means no port picked yet. The probe socket closes at once, so the debugged program can
		// bind the port.
		if (port == 0) port = ServerSocket(0).use { it.localPort }
		return port
	}
}
