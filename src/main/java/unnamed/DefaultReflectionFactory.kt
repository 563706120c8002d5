/*
 * Supplies reflection objects using only the kotlin.jvm.internal reference classes: containers and
 * classes are wrapped directly, lambda names come from interface text, and the as* methods return
 * references as their K* interfaces. Every method is open so that a fuller factory can override
 * it.
 */
package unnamed

import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.PackageReference
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.reflect.KClass
import kotlin.reflect.KDeclarationContainer
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty0
import kotlin.reflect.KProperty1

/**
 * This class provides a limited implementation, used when the full reflection factory is unavailable
 */
open class DefaultReflectionFactory {

    open fun createContainer(c: Class<*>, s: String): KDeclarationContainer = PackageReference(c, s)

    open fun createKClass(c: Class<*>): KClass<*> = ClassReference(c)

    open fun lambdaName(lambda: Lambda<*>): String {
        return interfaceName(lambda)
    }

    open fun interfaceName(base: FunctionBase<*>): String {
        // The runtime class must implement at least one interface. A type such as
        // kotlin.jvm.functions.Function1<A, B> loses its 21-character package prefix and becomes
        // Function1<A, B>.
        val type = base.javaClass.genericInterfaces[0].toString()

        if (type.startsWith("kotlin.jvm.functions.")) {
            return type.substring(21)
        }
        return type
    }

    /**
     * Each reference class already implements the matching K interface, so the argument is
     * returned as it is.
     */
    open fun asFunction(reference: FunctionReference): KFunction<*> {
        return reference
    }

    open fun asMutableProperty0(reference: MutablePropertyReference0): KMutableProperty0<*> {
        return reference;
    }

    open fun asMutableProperty1(reference: MutablePropertyReference1): KMutableProperty1<*, *> {
        return reference;
    }

    open fun asProperty0(reference: PropertyReference0): KProperty0<*> {
        return reference;
    }

    open fun asProperty1(reference: PropertyReference1): KProperty1<*, *> {
        return reference;
    }

}
