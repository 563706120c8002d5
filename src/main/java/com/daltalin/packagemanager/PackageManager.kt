package com.daltalin.packagemanager

import com.daltalin.app.core.AppContext
import java.io.File
import unnamed.ARCHIVE_NAME_PATTERN
import unnamed.ActionProvider
import unnamed.CURRENT_ARCH
import unnamed.ZipUtils
import unnamed.toArch

/**
 * Installs the app's packages: archives named `name[_arch][_@version].qpk`, unpacked into the
 * app's home. An installed package is recorded under `home/var/packages/<name>` with its version.
 */
class PackageManager(context: AppContext) : ActionProvider(context) {

    companion object {

        private val installedDir: File
            get() = File(AppContext.home, "var/packages")

        /** Installs every package archive of [dir] built for this device's architecture. */
        @JvmStatic
        fun installPackages(dir: File) {
            val archives = dir.listFiles() ?: return
            // Sorted by name so installs run in the same order every time. A later archive of the
            // same package overwrites its files and recorded version.
            for (archive in archives.sortedBy { it.name }) {
                val matcher = ARCHIVE_NAME_PATTERN.matcher(archive.name)
                if (!matcher.matches()) continue
                val arch = matcher.group(2)
                // An archive without an arch part installs on every device. 32-bit arm and x86
                // archives also install on ARM64 and X64.
                if (arch != null && toArch(arch) != CURRENT_ARCH && !(arch == "arm" && CURRENT_ARCH == Arch.ARM64)
                    && !(arch == "x86" && CURRENT_ARCH == Arch.X64)) continue
                ZipUtils.INSTANCE.unzip(archive, File(AppContext.home))
                installedDir.mkdirs()
                // Group 1 is the name and group 3 the version. Without a version, an empty file
                // still marks the package installed.
                File(installedDir, matcher.group(1)).writeText(matcher.group(3) ?: "")
            }
        }

        @JvmStatic
        fun isInstalled(name: String): Boolean = File(installedDir, name).exists()
    }
}
