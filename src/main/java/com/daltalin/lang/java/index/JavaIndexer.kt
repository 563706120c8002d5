package com.daltalin.lang.java.index

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import unnamed.IndexDatabase
import unnamed.IndexSchema.TimestampTable
import java.io.File

/**
 * Brings an index database up to date with source folders: .java files through the source
 * parser, .jar and .class files through the class-file parser. Files unchanged since the last
 * run are skipped, and classes of files that no longer exist are removed.
 */
object JavaIndexer {

	/**
	 * Arguments: options, then the files or folders to index, then the index file. The option
	 * "-k" keeps going when a file fails to parse (the failure is printed).
	 */
	fun index(args: Array<String>) {
		val keepGoing = args.contains("-k")
		// The last path is the index file, so at least one non-option argument is required;
		// paths.last() throws on none.
		val paths = args.filter { !it.startsWith("-") }
		val db = IndexDatabase.openDatabase(paths.last(), 0)
		try {
			IndexDatabase.removeMissingFiles(db)
			val classParser = ClassParser(db)
			val javaParser = JavaParser()
			for (file in paths.dropLast(1).flatMap { File(it).walk().filter { f -> f.isFile } }) {
				if (file.extension !in listOf("java", "jar", "class") || isUpToDate(file, db)) continue
				try {
					// The file's old classes are deleted first so classes it no longer declares
					// disappear.
					IndexDatabase.deleteFileClasses(file, db)
					if (file.extension == "java") {
						javaParser.parseFile(file).classes.forEach { IndexDatabase.insertClass(it, db) }
					} else {
						classParser.parseFile(file)
					}
					// The timestamp is written only after a successful parse, so a file that
					// failed is parsed again on the next run.
					setTimestamp(file, db)
				} catch (e: Exception) {
					if (!keepGoing) throw e
					e.printStackTrace()
				}
			}
		} finally {
			db.close()
		}
	}

	private fun isUpToDate(file: File, db: SQLiteDatabase): Boolean {
		db.query(TimestampTable.tableName, arrayOf(TimestampTable.timeColumn), TimestampTable.fileColumn + "=?",
			arrayOf(file.absolutePath), null, null, null).use {
			// A file is up to date only when a row exists and its time equals lastModified
			// exactly. Any difference, an older time included, reparses it.
			return it.moveToNext() && it.getLong(0) == file.lastModified()
		}
	}

	private fun setTimestamp(file: File, db: SQLiteDatabase) {
		val values = ContentValues()
		values.put(TimestampTable.fileColumn, file.absolutePath)
		values.put(TimestampTable.timeColumn, file.lastModified())
		db.insertWithOnConflict(TimestampTable.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
	}
}
