/*
 * Maps a KClass to a boxed Java class: classes that are not primitive are returned as they are,
 * and each primitive found through jClass is swapped for its java.lang wrapper, so int gives
 * Integer and void gives Void.
 */
package unnamed

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import java.lang.Boolean
import java.lang.Byte
import java.lang.Character
import java.lang.Double
import java.lang.Float
import java.lang.Long
import java.lang.Short

val <T : Any> KClass<T>.javaObjectType: Class<T>
  @Suppress("UNCHECKED_CAST")
  get() {
    val clazz = (this as ClassBasedDeclarationContainer).jClass
    if (!clazz.isPrimitive) return clazz as Class<T>
    return when (clazz.name) {
      "double" -> Double::class.java
      "int" -> Integer::class.java
      "byte" -> Byte::class.java
      "char" -> Character::class.java
      "long" -> Long::class.java
      "void" -> Void::class.java
      "boolean" -> Boolean::class.java
      "float" -> Float::class.java
      "short" -> Short::class.java
      else -> clazz
    } as Class<T>
  }
