/*
 * Click listener that hides the bottom panel of the given editor window.
 */
package unnamed

import android.view.View
import com.daltalin.editor.EditorWindow

class CloseJumpBarListener(private val window: EditorWindow) : View.OnClickListener {
		override fun onClick(v: View){
			window.hideBottom()
		}
	}
