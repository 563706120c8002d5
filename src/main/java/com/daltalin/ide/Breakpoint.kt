package com.daltalin.ide

import java.io.File
import java.io.Serializable

/**
 * A line (0-based) of a source file where a debugger stops.
 */
data class Breakpoint(val file: File, val line: Int) : Serializable
