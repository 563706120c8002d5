package com.daltalin.lang.html

import com.daltalin.editor.markup.HtmlEditorWindow
import unnamed.EditorCompletionEngine
import unnamed.HtmlFileCompletionProvider
import unnamed.TagCompletionProvider

/**
 * Completion in HTML: attributes inside a tag, files inside a link, elements after '<'.
 */
class HtmlAutoCompletionEngine(window: HtmlEditorWindow) : EditorCompletionEngine(window) {
    override val isTrimInput = true

    /**
     * HTML tag and attribute names ignore case, so matching does too.
     */
    override val isCaseSensitive = false

    /**
     * The shared general provider comes last, after the HTML-specific ones.
     */
    override val providers: List<EditorCompletionEngine.CompletionProvider> =
        listOf(TagCompletionProvider, HtmlFileCompletionProvider(this), unnamed.CompletionProvider.instance)
}
