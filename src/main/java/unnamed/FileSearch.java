/*
 * Collects every file or directory under a starting directory, at any depth, whose name fully
 * matches a regular expression, optionally keeping only plain files or only directories. findFiles
 * descends into each subdirectory whether or not that directory's own name matched.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import kotlin.text.Regex;

public final class FileSearch {

    // Falls back to ANY_TYPE when bit 4 of the mask is set.
    public static Collection findFiles$default(FileSearch search, File path, String regex, int type, int mask, Object marker) {
        // Example: mask 4 with type 1 still searches with ANY_TYPE, while mask 0 keeps type 1.
        return search.findFiles(path, regex, (mask & 4) != 0 ? ANY_TYPE : type);
    }

    public final Collection<File> findFiles(File path, String regex, int type) {
        ArrayList<File> list = new ArrayList<>();

        // listFiles gives null for a non-directory or an unreadable one, which yields an empty
        // list.
        File[] files = path.listFiles();
        if(files != null)
            for (File it : files) {
                String name = it.getName();
                if(new Regex(regex).matches(name))
                    if(type == FileSearch.ANY_TYPE || type == FileSearch.FILE_TYPE && it.isFile() || type == FileSearch.DIRECTORY_TYPE && it.isDirectory())
                        list.add(it);
                if(it.isDirectory()) {
                    list.addAll(this.findFiles(it, regex, type));
                }
            }

        return list;
    }

    public static final int ANY_TYPE = 0;
    public static int FILE_TYPE = 1;
    public static int DIRECTORY_TYPE = 2;

    public static final FileSearch INSTANCE = new FileSearch();

    public final int getDirectoryType() {
        return DIRECTORY_TYPE;
    }
}
