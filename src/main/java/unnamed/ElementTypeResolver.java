/*
 * Strips array layers off a Type until its array level equals the requested level. Returns empty
 * if the type has fewer levels than asked for, or if a layer is not an ArrayType.
 */
package unnamed;

import com.github.javaparser.ast.type.ArrayType;

import java.util.Optional;

public class ElementTypeResolver {
	
	public final Optional<Type> elementType(Type type, int array_level_of_element) {
		if (type.getArrayLevel() < array_level_of_element)
			return Optional.empty();
		// Example: a level-2 type asked for level 0 unwraps twice, taking the component type each
		// time. Asked for level 2, the loop is skipped and the type comes back unchanged.
		for (int i = type.getArrayLevel(); i > array_level_of_element; --i) {
			if (!(type instanceof ArrayType))
				return Optional.empty();
			type = ((ArrayType) type).getComponentType();
		}
		return Optional.of(type);
	}
	
}
