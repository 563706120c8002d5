/*
 * Generic completion row that inflates a layout with an icon and a label and exposes both as
 * properties. The label is kept as an editable buffer, which is set empty at construction, so
 * getLabel returns an Editable rather than a plain string.
 */
package com.daltalin.lang;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qamar.editor.cpp.R;

public class DefaultCompletionView extends FrameLayout {
    public final ImageView iconView;
    public final TextView labelView;

    public final Drawable getIcon() {
        ImageView icon = this.iconView;
        return icon.getDrawable();
    }

    public final void setIcon(Drawable value) {
        this.iconView.setImageDrawable(value);
    }

    public final Editable getLabel() {
        TextView labelView = this.labelView;
        Editable editableText = labelView.getEditableText();
        return editableText;
    }

    public final void setLabel(Editable value) {
        // BufferType.EDITABLE is what makes getEditableText in getLabel return this text; with a
        // non-editable buffer that call returns null.
        this.labelView.setText((CharSequence) value, TextView.BufferType.EDITABLE);
    }

    public DefaultCompletionView(Context context) {
        super(context);
        FrameLayout.inflate(context, R.layout.defaultcompletionview, this);

        this.iconView = (ImageView) this.findViewById(R.id.completion_icon);
        this.labelView = (TextView) this.findViewById(R.id.completion_label);
        // Seeds an empty editable buffer, so getLabel returns an empty Editable instead of null
        // before any label is set.
        labelView.setText("", TextView.BufferType.EDITABLE);
    }
}
