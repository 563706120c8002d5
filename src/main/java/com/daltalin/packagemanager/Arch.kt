package com.daltalin.packagemanager

/** The processor architectures packages are built for. */
enum class Arch {
    /**
     * ARM and X86 packages also install on ARM64 and X64 devices.
     */
    ARM, ARM64, X86, X64
}
