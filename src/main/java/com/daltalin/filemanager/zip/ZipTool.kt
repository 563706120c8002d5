/*
 * Runs a command-line zip or unzip through ZipUtils. The first argument picks the mode, the
 * arguments in between are the inputs and the last argument is the output. When only one path is
 * given, the output name is derived from it instead. Every error path prints a message and exits
 * with status 1.
 */
package com.daltalin.filemanager.zip

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

import unnamed.ZipUtils

object ZipTool {

    @JvmStatic
    public fun main(args: Array<String>) {
        // With no arguments or "-help", the usage text is printed and the process exits with
        // status 0.
        if (args.isEmpty() || args[0] == "-help") {
            System.out.println("Zips files.\nUsage ziptool [option] [file]...")
            System.out.println("Where options is one of the following")
            System.out.println("-z [file]... [output file] Zip file(s) and store it at the specified output file")
            System.out.println("-u [file]... [dest] Unzip file(s) and store it at the specified destination.\nNote: The destination should be a directory.")
            System.exit(0)
        }

        if (args.size < 2) {
            System.err.println("ziptool needs at least 2 arguments.")
            System.exit(1)
        }

        val zipping: Boolean
        if (args[0] == "-z") zipping = true
        else {
            if (args[0] != "-u") {
                System.err.println("Unknown option")
                System.exit(1)
            }
            zipping = false
        }

        val files = ArrayList<File>()
        // Four or more arguments mean every argument between the option and the last one is an
        // input. With two or three arguments, only args[1] is an input.
        if (args.size > 3) {
            for (x in 1 until (args.size - 1)) {
                files.add(File(args[x]))
            }
        } else {
            files.add(File(args[1]))
        }

        val output: File
        // With three or more arguments the last one is the output. Otherwise the output is
        // derived: "-z notes.txt" gives "notes.txt.zip" and "-u notes.zip" gives "notes". An unzip
        // input without a dot cannot be derived, so the tool exits.
        if (args.size > 2) {
            output = File(args[args.size - 1])
        } else {
            var filename = args[1]
            if (zipping) {
                filename += ".zip"
            } else {
                if (args[1].indexOf('.') == -1) {
                    System.err.println("Error enter an output")
                    System.exit(1)
                }
                filename = args[1].substring(0, args[1].lastIndexOf('.'))
            }
            output = File(filename)
        }

        // Zipping writes through a new FileOutputStream on the output file. Unzipping passes the
        // output as the destination for all inputs.
        if (zipping) ZipUtils.INSTANCE.compress(files, FileOutputStream(output), null)
        else ZipUtils.INSTANCE.unzipAll(files, output)
    }
}
