package unnamed;

import com.daltalin.lang.java.index.JavaContext;
import com.daltalin.lang.java.index.JavaImport;
import com.daltalin.lang.java.index.JavaIndex;
import com.daltalin.lang.java.index.JavaNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class JavaSourceIndex extends JavaIndex {

    /**
     * Returns the offset in the source of the node's recorded line and column, counting a tab
     * as eight columns, or -1 if the node has no recorded position.
     */
    
    public final int getVisualColumn(final JavaNode node) {
        final com.github.javaparser.ast.Node abstractBase = nodeMap.get(node);
        if (abstractBase != null) {
            // Lines are 1-based here but 0-based for getLineStart. Columns are 1-based.
            final int line = abstractBase.getBegin().get().line - 1;
            final int column = abstractBase.getBegin().get().column;
            int offset = LineOffsetsKt.getLineStart(source, line);
            int visual = 0;
            // Each tab adds eight regardless of position. For example, with column 10 on "\tfoo",
            // the tab reaches 8 and 'f' reaches 9, so the result is the line start plus 2.
            while (visual < column - 1) {
                if (source.charAt(offset) == '\t') {
                    visual += 8;
				}
				else {
                    visual += 1;
				}
                offset++;
			}
            return offset;
		}
        return -1;
	}

	public String packageName;
    public final CharSequence source;

    /** Imports declared in the source. */
    
    public final HashSet<JavaImport> imports;

    /** Maps parsed nodes to their position information. */
    
    public final HashMap<JavaNode, com.github.javaparser.ast.Node> nodeMap;

    public final ArrayList<ClassDescriptor> classes;

    /**
     * Creates an index for the given source text.
     */
    
    public JavaSourceIndex(final JavaContext context, final CharSequence source) {
		super();
		this.source = source;
		imports = new HashSet<>();
		nodeMap = new HashMap<>();
		classes = new ArrayList<>(1);
		setContext(context);
		setName("source code");
	}

    /**
     * Adds an import from the source.
     */
    
    public final void addImport(final JavaImport imp) {
		// Duplicate imports collapse according to JavaImport equality.
		imports.add(imp);
	}

    public final void setPackageName(final String packageName) {
		this.packageName = packageName;
	}

    public final ArrayList<ClassDescriptor> getClasses() {
		return classes;
	}

    public final ClassDescriptor getMainClass() {
		// The main class is the first one added, and it is null until one is added.
		return classes.size() > 0 ? classes.get(0)
			: null;
	}

    public final String getPackageName() {
		// A null package is reported as "default".
		return packageName != null ? packageName : "default";
	}

    public final void addClass(final ClassDescriptor in) {
		classes.add(in);
		// The class is registered under the package name current at this moment, so a later
		// setPackageName does not move it.
		final String packageName = getPackageName();
		registerClass(packageName, in);
		// The index name becomes the qualified name of the most recently added class.
		setName(this.getPackageName() + "." + in.getName());
	}

    public final void mapNode(final JavaNode key, final com.github.javaparser.ast.Node node) {
		// Mapping the same node again replaces its earlier position.
		nodeMap.put(key, node);
	}
}
