package com.daltalin.ide

import java.io.File

/**
 * A line (0-based) of a source file where a debugger stops.
 */
data class Breakpoint(val file: File, val line: Int)
