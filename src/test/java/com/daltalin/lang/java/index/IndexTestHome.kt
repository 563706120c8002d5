package com.daltalin.lang.java.index

import com.daltalin.app.core.AppContext
import java.io.File
import java.nio.file.Files

/** Points the app's home (and so the core index) at a scratch folder, once per test JVM. */
object IndexTestHome {
    fun ensure(): File {
        // Home is set once and reused, so every test in the JVM shares one home.
        if (AppContext.home == null) AppContext.home = Files.createTempDirectory("home").toString()
        // Created on every call, not only when home is first set.
        File(AppContext.home, "var/index/java").mkdirs()
        return File(AppContext.home!!)
    }

    /** A jar holding the class file of [IndexFixture]. */
    fun fixtureJar(dir: File): File {
        val jar = File(dir, "fixture.jar")
        // The class file is read back from the test class path, e.g.
        // com/daltalin/lang/java/index/IndexFixture.class.
        val name = IndexFixture::class.java.name.replace('.', '/') + ".class"
        java.util.jar.JarOutputStream(jar.outputStream()).use { out ->
            out.putNextEntry(java.util.zip.ZipEntry(name))
            IndexFixture::class.java.classLoader.getResourceAsStream(name)!!.use { it.copyTo(out) }
        }
        return jar
    }
}
