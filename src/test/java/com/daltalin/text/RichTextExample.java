package com.daltalin.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.daltalin.text.rendering.Renderer;
import com.daltalin.text.rendering.RenderingEngine;
import com.daltalin.text.span.BoldSpan;
import com.daltalin.text.span.ColorSpan;
import com.daltalin.text.span.SizeSpan;
import com.daltalin.utils.Unit;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import unnamed.Hp;
import unnamed.RenderingLookup;

/**
 * The example: a RenderView in an activity showing an editable text with a bold, a red and a
 * big word, laid out in a 400 × 600 view. It records what the view draws, and sends it taps and
 * keys as a user would.
 */
final class RichTextExample {
    static final String TEXT = "Hello bold red big world\nsecond line";

    /**
     * setup() takes the activity through create, start and resume, so the view sits in a live
     * window.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final RenderView view = new RenderView(activity);
    final Hp text;

    /** One drawn piece of text with the paint it was drawn with. */
    static final class Drawn {
        final String text;
        final boolean bold;
        final int color;
        final float size;
        final float x;
        final float y;

        Drawn(CharSequence text, int start, int end, Paint paint, float x, float y) {
            this.text = text.subSequence(start, end).toString();
            // No typeface means the default, counted as not bold.
            this.bold = paint.getTypeface() != null && paint.getTypeface().isBold();
            this.color = paint.getColor();
            this.size = paint.getTextSize();
            this.x = x;
            this.y = y;
        }
    }

    RichTextExample() {
        this(TEXT);
        // Offsets into TEXT: 6..10 is bold, 11..14 red, 15..18 big.
        text.setSpan(new BoldSpan(), 6, 10, 0);
        text.setSpan(new ColorSpan(Color.RED), 11, 14, 0);
        text.setSpan(new SizeSpan(40f, Unit.PX), 15, 18, 0);
    }

    RichTextExample(String content) {
        text = new Hp(content);
        view.setText(text);
        activity.setContentView(view);
        // Laid out here so every example has renderers before a test reads them.
        layout(400);
    }

    void layout(int width) {
        // Exact specs fix the size to width × 600, whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 600);
        // Runs the work the view posted while laying out.
        ShadowLooper.idleMainLooper();
    }

    RenderingEngine engine() {
        // The engine is found through the text, not the view.
        return RenderingLookup.getEngine(text);
    }

    /** The lines the engine laid out, each as its text. */
    List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (Renderer renderer : engine().getRenderers()) {
            lines.add(renderer.toString());
        }
        return lines;
    }

    /** Draws the view and returns each piece of text drawn. */
    List<Drawn> draw() {
        List<Drawn> drawn = new ArrayList<>();
        // The same 400 × 600 size as the default layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                    float x, float y, boolean isRtl, Paint paint) {
                // The overrides don't call super: nothing reaches the bitmap, and each call is
                // only recorded.
                drawn.add(new Drawn(text, start, end, paint, x, y));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(new Drawn(text, 0, text.length(), paint, x, y));
            }
        };
        view.draw(canvas);
        return drawn;
    }

    /** A tap at (x, y) of the view. */
    void tap(float x, float y) {
        // The view is drawn once before the touch, as it would be on screen.
        draw();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down: a short press, well under a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 500 ms of idling lets delayed tap handling run.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A key pressed and released with the given meta state. */
    void key(int keyCode, int metaState) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time, so the key is not held.
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
        view.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, metaState));
        ShadowLooper.idleMainLooper();
    }
}
