package unnamed

import java.io.File

/**
 * Orders files by name.
 */
class FileComparator : Comparator<File> {
    /**
     * Case-sensitive by UTF-16 code units: "B.txt" sorts before "a.txt".
     */
    override fun compare(a: File, b: File): Int = a.name.compareTo(b.name)
}
