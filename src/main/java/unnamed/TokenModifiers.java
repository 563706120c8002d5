/*
 * Immutable bundle of a JavaToken, a modifier set and type arguments. Only modifiers goes through
 * NullChecks.assertNotNull, and the set is stored by reference, not copied.
 */
package unnamed;

import com.github.javaparser.JavaToken;
import com.github.javaparser.ast.Modifier;

import java.util.EnumSet;

public class TokenModifiers {

    public final JavaToken token;

    public final EnumSet<Modifier> modifiers;

    public final NodeSequence<SyntaxNode> typeArgs;

    public TokenModifiers(
            JavaToken token,
            EnumSet<Modifier> modifiers,
            NodeSequence<SyntaxNode> typeArgs
    ) {
        this.token = token;
        NullChecks.assertNotNull(modifiers);
        this.modifiers = modifiers;
        this.typeArgs = typeArgs;
    }

}
