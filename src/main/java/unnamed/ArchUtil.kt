package unnamed

import android.os.Build
import com.daltalin.app.core.AppContext
import com.daltalin.packagemanager.Arch
import java.util.regex.Pattern

val ARCHIVE_NAME_PATTERN: Pattern = Pattern.compile("(.*?)(?:_(arm64|arm|x64|x86))?(?:_@(\\d+))?\\.qpk")

/**
 * Computed once, on first access. It throws if the ABI neither starts with "arm" nor contains an
 * 'x'.
 */
val CURRENT_ARCH: Arch by lazy {
	val arch64bit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
	when {
		AppContext.cpuAbi.startsWith("arm") -> if (arch64bit) Arch.ARM64 else Arch.ARM
		AppContext.cpuAbi.contains('x') -> if (arch64bit) Arch.X64 else Arch.X86
		else -> error("Unsupported architecture")
	}
}

fun isArch(name: String): Boolean = when(name) {
	"arm", "x64", "x86", "arm64" -> true
	else -> false
}

fun toArch(name: String): Arch = when(name) {
	"arm" -> Arch.ARM
	"x64" -> Arch.X64
	"x86" -> Arch.X86
	"arm64" -> Arch.ARM64
	else -> throw IllegalArgumentException("$name not an arch. Use isArch() before calling this function.")
}
