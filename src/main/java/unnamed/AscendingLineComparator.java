package unnamed;

import com.daltalin.editor.SymbolView;

import java.util.Comparator;

/**
 * Sorts lines in ascending line order. Equal line numbers compare as 0, so a stable sort keeps
 * their order.
 */
public final class AscendingLineComparator<T> implements Comparator<T> {

	@Override
	public final int compare(T $first, T $second) {
		// Elements must be SymbolView.SymbolicLine; any other type throws ClassCastException.
		return kotlin.comparisons.ComparisonsKt.compareValues(
		  ((SymbolView.SymbolicLine) $first).getLineNumber(),
		  ((SymbolView.SymbolicLine) $second).getLineNumber()
		);
	}

}
