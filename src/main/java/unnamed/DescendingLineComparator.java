package unnamed;

import com.daltalin.editor.SymbolView;

import java.util.Comparator;

public final class DescendingLineComparator<T> implements Comparator<T> {

	@Override
	public final int compare(T $first, T $second) {
		// Elements must be SymbolView.SymbolicLine; any other type throws ClassCastException.
		return kotlin.comparisons.ComparisonsKt.compareValues(
		  ((SymbolView.SymbolicLine) $second).getLineNumber(),
		  ((SymbolView.SymbolicLine) $first).getLineNumber()
		);
	}

}
