/*
 * Shows a bar for moving to a typed line. It inflates its layout and hands the line-number field,
 * the context and the editor view to the jump button's listener. The done button closes the bar
 * through the window.
 */
package com.daltalin.editor

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import com.qamar.editor.cpp.R
import unnamed.CloseJumpBarListener
import unnamed.JumpListener

class JumpBar(context: Context, window: EditorWindow) : FrameLayout(context) {

    init {
        val editorView = window.editorView
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER_HORIZONTAL
        )
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.jumpbar, this)

        val lineInput = findViewById<EditText>(R.id.line_number)

        findViewById<ImageButton>(R.id.jump_button).setOnClickListener(JumpListener(lineInput, context, editorView))

        findViewById<ImageButton>(R.id.done_button).setOnClickListener(CloseJumpBarListener(window))
    }
}
