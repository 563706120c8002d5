/*
 * Reads a whole file as UTF-8 and renders it with Html.fromHtml in legacy mode inside a scrolling,
 * padded TextView whose links respond to taps. It shows only the positive button, which closes the
 * dialog through the base class.
 */
package com.daltalin.app.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltalin.app.core.AppContext;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows an HTML file as text, with one button to close it.
 */
public class InfoDialog extends Dialog {

    public InfoDialog(AppContext context, File htmlFile) {
        super(context);
        TextView textView = new TextView(context);
        int padding = (int) unnamed.DensityUtils.dpToPx(context, 16);
        textView.setPadding(padding, padding, padding, padding);
        String html;
        try {
            html = new String(Files.readAllBytes(htmlFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A failed read is shown in place of the page as the file path followed by the
            // exception message.
            html = htmlFile.getPath() + ": " + e.getMessage();
        }
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        setContent(scrollView);
        // Null text hides the negative button, so only the positive one is shown.
        getAlertDialog().setButton(android.content.DialogInterface.BUTTON_NEGATIVE, null, (android.content.DialogInterface.OnClickListener) null);
    }

    @Override
    public void open() {
        getAlertDialog().show();
        getAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> onPositiveButtonClicked());
    }
}
