package unnamed;

import com.daltalin.editor.SymbolView;

import java.util.Comparator;

public final class DescendingLineComparator<T> implements Comparator<T> {

	@Override
	public final int compare(T $first, T $second) {
		// Elements must be SymbolView.SymbolLine; any other type throws ClassCastException.
		return CompareUtils.compareValues(
		  ((SymbolView.SymbolLine) $first).getLineNumber(),
		  ((SymbolView.SymbolLine) $second).getLineNumber()
		);
	}

}
