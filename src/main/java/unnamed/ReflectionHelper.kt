/*
 * Holds one reflection factory for the whole process and exposes static entry points that forward
 * to it. The factory is chosen once, when the object initializes. It is the full Kotlin reflection
 * implementation if that class loads and is a DefaultReflectionFactory, and the limited default
 * otherwise. The *Of methods call the factory but return the reference they were given.
 */
package unnamed

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.reflect.KClass
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty0
import kotlin.reflect.KProperty1

object ReflectionHelper {

    /**
     * A shared zero-length array for callers that need an empty KClass array.
     */
    @JvmField
    val emptyClasses = arrayOf<KClass<*>>()
    @JvmField
    val factory: DefaultReflectionFactory

    /**
     * Only the four listed exceptions are caught, and any of them leaves go null so that the
     * default factory is used. ClassCastException covers a loaded class that is not a
     * DefaultReflectionFactory subclass.
     */
    init {
        var go: DefaultReflectionFactory? = null
        try {
            go = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance() as DefaultReflectionFactory
        } catch (e: ClassCastException) {
            // falls back to the default factory below
        } catch (e: ClassNotFoundException) {
        } catch (e: InstantiationException) {
        } catch (e: IllegalAccessException) {
        }
        factory = go ?: DefaultReflectionFactory()
    }

    @JvmStatic
    fun getContainer(c: Class<*>, s: String): KDeclarationContainer = factory.createContainer(c, s)
    @JvmStatic
    fun getKClass(c: Class<*>): KClass<*> = factory.createKClass(c)
    @JvmStatic
    fun getLambdaName(lambda: Lambda<*>): String = factory.lambdaName(lambda)

    @JvmStatic
    fun functionOf(reference: FunctionReference): KFunction<*> {
        // Whatever the factory returns is discarded, and the caller receives the same reference
        // object.
        factory.asFunction(reference)
        return reference
    }

    @JvmStatic
    fun property0Of(reference: PropertyReference0): KProperty0<*> {
        factory.asProperty0(reference)
        return reference
    }

    @JvmStatic
    fun mutableProperty0Of(reference: MutablePropertyReference0): KMutableProperty0<*> {
        factory.asMutableProperty0(reference)
        return reference
    }

    @JvmStatic
    fun property1Of(reference: PropertyReference1): KProperty1<*, *> {
        factory.asProperty1(reference)
        return reference
    }

    @JvmStatic
    fun mutableProperty1Of(reference: MutablePropertyReference1): KMutableProperty1<*, *> {
        factory.asMutableProperty1(reference)
        return reference
    }

}
