package unnamed;

/** The item a TypedRegistryEntry holds. */
public interface RegistryItem {
}
