package unnamed;

/**
 * A {@link TypedBase} of {@link RegistryItem}.
 */
public final class TypedRegistryEntry extends TypedBase<RegistryItem>
{
}
