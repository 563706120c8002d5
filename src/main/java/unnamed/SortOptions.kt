package unnamed

/**
 * How file-manager nodes are ordered by name.
 */
enum class SortOptions {
    DEFAULT;

    /**
     * Names that differ only in case compare as equal.
     */
    fun comparator(): Comparator<String> = String.CASE_INSENSITIVE_ORDER
}
