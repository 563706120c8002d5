package com.daltalin.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.daltalin.text.span.BoldSpan;
import com.daltalin.text.span.ColorSpan;
import com.daltalin.text.span.SizeSpan;
import com.daltalin.utils.Unit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import unnamed.Hp;

/**
 * The example: a RenderView in an activity showing an editable text with bold, coloured and
 * sized words, laid out in a 400 × 600 view and drawn to a bitmap.
 */
final class RichTextExample {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final RenderView view = new RenderView(activity);
    final Hp text = new Hp("Hello bold red big world\nsecond line");

    RichTextExample() {
        text.setSpan(new BoldSpan(), 6, 10, 0);
        text.setSpan(new ColorSpan(Color.RED), 11, 14, 0);
        text.setSpan(new SizeSpan(40f, Unit.PX), 15, 18, 0);
        view.setText(text);
        activity.setContentView(view);
        layout();
    }

    void layout() {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);
        ShadowLooper.idleMainLooper();
    }

    Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
