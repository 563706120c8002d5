package unnamed

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Primitive classes map to their wrappers, e.g. Int::class gives java.lang.Integer. Other classes
 * are returned unchanged.
 */
val <T : Any> KClass<T>.javaObjectType: Class<T>
  @Suppress("UNCHECKED_CAST")
  get() {
    val clazz = (this as ClassBasedDeclarationContainer).jClass
    if (!clazz.isPrimitive) return clazz as Class<T>
    return when (clazz.name) {
      "double" -> java.lang.Double::class.java
      "int" -> Integer::class.java
      "byte" -> java.lang.Byte::class.java
      "char" -> java.lang.Character::class.java
      "long" -> java.lang.Long::class.java
      "void" -> Void::class.java
      "boolean" -> java.lang.Boolean::class.java
      "float" -> java.lang.Float::class.java
      "short" -> java.lang.Short::class.java
      else -> clazz
    } as Class<T>
  }
