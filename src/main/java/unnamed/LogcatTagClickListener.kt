/*
 * On click, hides the logcat window's bottom area, fills the edit text with the window's tag and
 * puts the caret at its end.
 */
package unnamed

import android.text.Selection
import android.view.View
import android.widget.EditText
import com.daltalin.logcat.LogcatWindow

class LogcatTagClickListener(private val window: LogcatWindow, private val editText: EditText) : View.OnClickListener {

	override fun onClick(view: View?) {
		window.hideBottom()
		val tag = window.tag
		editText.setText(tag)
		Selection.setSelection(editText.text, tag.length)
	}
}
