/*
 * Forwards a click on a symbol image to its view's listener, passing the line number of its parent
 * SymbolicLine.
 */
package unnamed

import android.view.View
import com.daltalin.editor.SymbolView

class SymbolImageClickListener(private val symbolImage: SymbolView.SymbolImageView) : View.OnClickListener {
    override fun onClick(v: View?) {
        symbolImage.symbolView.listener?.onSymbolClick(symbolImage, (symbolImage.parent as SymbolView.SymbolicLine).lineNumber)
    }
}
