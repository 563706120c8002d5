/*
 * Offers completions from pluggable sources. fetchCompletions asks each source that applies at the
 * trigger position and joins their lists. filterCompletions narrows them to the text typed between
 * the trigger and the cursor. onTextAdded starts completion after a single typed word character.
 * The stylesheet sources below decide where they apply from the last brace, colon or semicolon
 * before the word, or from the character just before it.
 */
package unnamed

import android.text.Editable
import android.text.Spanned
import com.daltalin.editor.EditorWindow
import com.daltalin.lang.AutoCompletionEngine
import com.daltalin.lang.Completion

/**
 * Completion from a list of sources, each offering its items where it applies; the word before the
 * cursor is completed as it is typed.
 */
abstract class SourceCompletionEngine(window: EditorWindow) : AutoCompletionEngine(window) {
    interface Source {
        /** Whether it offers items for the word starting at the position. */
        fun appliesAt(text: CharSequence, position: Int): Boolean

        fun completions(text: CharSequence): List<Completion>
    }

    /**
     * Until the engine is ready, fetchCompletions offers nothing.
     */
    abstract val isReady: Boolean

    abstract val isBusy: Boolean

    abstract val sources: List<Source>

    override fun fetchCompletions(): List<Completion> {
        if (!isReady) return emptyList()
        val text = editableText.toString()
        // Sources are asked in list order, and their lists are joined without removing duplicates.
        return sources.filter { it.appliesAt(text, triggerPos) }.flatMap { it.completions(text) }
    }

    override fun filterCompletions(allCompletions: List<Completion>): List<Completion> {
        // A missing trigger (negative) or a cursor moved back before it means no word is being
        // completed.
        if (triggerPos < 0 || cursorPos < triggerPos) return emptyList()
        val prefix = editableText.subSequence(triggerPos, cursorPos)
        // An empty prefix, as right after the trigger, keeps every item.
        return if (prefix.isEmpty()) allCompletions else filterByPrefix(allCompletions, prefix, true)
    }

    override fun onTextAdded(text: Editable, position: Int, addedText: Spanned) {
        // Only one typed word character starts completion, not a multi-character insert, and not
        // while a completion is being inserted.
        if (addedText.length != 1 || !isWordChar(addedText[0]) || isCompleting) return
        var start = position
        // Walks back to the word's start. After a typed letter it also skips leading digits, so
        // typing 'p' in '10p' sets the start at 'p' and UnitSource sees a digit before it; a typed
        // digit keeps the whole word.
        while (start > 0 && isWordChar(text[start - 1])) start--
        if (!addedText[0].isDigit()) while (start < position && text[start].isDigit()) start++
        autoComplete(start)
    }

    private fun isWordChar(c: Char) = c.isLetterOrDigit() || c == '-' || c == '@' || c == '_'
}

/** A CSS at-rule, pseudo-class or pseudo-element with its description. */
class CssRule(name: String, description: String?) : NamedCompletion(name, description)

class PseudoClass(name: String, description: String?) : NamedCompletion(name, description)

class PseudoElement(name: String, description: String?) : NamedCompletion(name, description)

/** Where a position is in a stylesheet: inside a rule's braces, and after a property's colon. */
private fun insideBlock(text: CharSequence, at: Int) = text.lastIndexOf('{', at - 1) > text.lastIndexOf('}', at - 1)

/**
 * Past a property's colon: the last ':' before the position comes after the last ';' and '{'. For
 * example, in 'a{color:re' it does; insideBlock instead compares the last '{' with the last '}'.
 */
private fun afterColon(text: CharSequence, at: Int) = text.lastIndexOf(':', at - 1) > maxOf(text.lastIndexOf(';', at - 1), text.lastIndexOf('{', at - 1))

/**
 * The start of the text counts as a line break, so a selector can begin there.
 */
private fun charBefore(text: CharSequence, at: Int) = if (at > 0) text[at - 1] else '\n'

object PropertySource : SourceCompletionEngine.Source {
    /**
     * Property names apply inside braces, before the colon.
     */
    override fun appliesAt(text: CharSequence, position: Int) = insideBlock(text, position) && !afterColon(text, position)
    override fun completions(text: CharSequence): List<Completion> = getProperties()
}

object ValueSource : SourceCompletionEngine.Source {
    override fun appliesAt(text: CharSequence, position: Int) = insideBlock(text, position)
    override fun completions(text: CharSequence): List<Completion> = getProperties() + getValues()
}

object ColorSource : SourceCompletionEngine.Source {
    override fun appliesAt(text: CharSequence, position: Int) = insideBlock(text, position) && afterColon(text, position)
    override fun completions(text: CharSequence): List<Completion> = getColors()
}

object KeywordSource : SourceCompletionEngine.Source {
    /**
     * Keywords apply wherever colors do, in a value after the colon.
     */
    override fun appliesAt(text: CharSequence, position: Int) = ColorSource.appliesAt(text, position)
    override fun completions(text: CharSequence): List<Completion> =
        listOf("inherit", "initial", "unset", "!important").map { NamedCompletion(it) }
}

object UnitSource : SourceCompletionEngine.Source {
    /**
     * Applies right after a digit. For example, in '10p' onTextAdded has already moved the word
     * start past the digits.
     */
    override fun appliesAt(text: CharSequence, position: Int) = charBefore(text, position).isDigit()
    override fun completions(text: CharSequence): List<Completion> =
        listOf("px", "em", "rem", "%", "vh", "vw", "pt", "s", "ms", "deg").map { NamedCompletion(it) }
}

object AtRuleSource : SourceCompletionEngine.Source {
    /**
     * The word itself starts with '@', since '@' is a word character.
     */
    override fun appliesAt(text: CharSequence, position: Int) = position < text.length && text[position] == '@'
    override fun completions(text: CharSequence): List<Completion> = getAtRules()
}

object PseudoClassSource : SourceCompletionEngine.Source {
    /**
     * Offers pseudo-class and pseudo-element names right after a ':' outside any braces, as in
     * 'a:ho' or '::be'.
     */
    override fun appliesAt(text: CharSequence, position: Int) = !insideBlock(text, position) && charBefore(text, position) == ':'
    override fun completions(text: CharSequence): List<Completion> = getPseudoClasses() + getPseudoElements()
}

/**
 * Offers tag names where a selector starts: outside braces, after whitespace, a comma, a '>' or a
 * closing brace.
 */
object ElementSource : SourceCompletionEngine.Source {
    override fun appliesAt(text: CharSequence, position: Int) =
        !insideBlock(text, position) && charBefore(text, position).let { it.isWhitespace() || it == ',' || it == '>' || it == '}' }
    override fun completions(text: CharSequence): List<Completion> = CompletionSource.tags().map { NamedCompletion(it.name) }
}

/** The class and id selectors the stylesheet uses already. */
object SelectorSource : SourceCompletionEngine.Source {
    override fun appliesAt(text: CharSequence, position: Int) =
        !insideBlock(text, position) && charBefore(text, position).let { it == '.' || it == '#' }
    /**
     * Scans the whole text for names after '.' or '#' and keeps the first of each. For example,
     * '.btn' and '#main' give btn and main.
     */
    override fun completions(text: CharSequence): List<Completion> =
        Regex("(?<=[.#])[a-zA-Z_][\\w-]*").findAll(text).map { it.value }.distinct().map { NamedCompletion(it) }.toList()
}
