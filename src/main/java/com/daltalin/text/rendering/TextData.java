/*
 * Keeps two-way maps between the inline spans of one piece of text and the renderers created for
 * them. The constructor builds a renderer for each InlineSpan already present and, when the text
 * is Spannable, attaches itself to the text as a span. The SpanWatcher callbacks then add and drop
 * map entries as inline spans come and go. Instances are cached per engine by getOrCreate, keyed
 * on the identity of the text object.
 */
package com.daltalin.text.rendering;

import com.daltalin.text.Spannable;
import com.daltalin.text.Spanned;
import com.daltalin.text.span.Span;
import com.daltalin.text.span.SpanWatcher;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import unnamed.InlineSpan;
import unnamed.PaintProvider;
import unnamed.ThreadUtils;

public final class TextData extends Span implements SpanWatcher {
    public final PaintProvider host;
    public final CharSequence text;
    /**
     * Keyed by the span's claimId; this map and spanByRenderer must stay in step.
     */
    public final HashMap<Integer, Renderer> rendererBySpanId;
    public final HashMap<Renderer, InlineSpan> spanByRenderer;

    public TextData(PaintProvider host, CharSequence text) {
        this.host = host;
        this.text = text;
        rendererBySpanId = new HashMap<>();
        spanByRenderer = new HashMap<>();
        if (text instanceof Spanned) {
            for (InlineSpan span : ((Spanned) text).getSpans(InlineSpan.class)) {
                Renderer renderer = span.createRenderer(this.host, (Spanned) text);
                rendererBySpanId.put(span.claimId(), renderer);
                spanByRenderer.put(renderer, span);
            }
            if (this.text instanceof Spannable) {
                Spannable.DefaultImpls.setSpan((Spannable) this.text, this, 0, 2, null);
            }
        }
    }

    @Override
    public int getKind() {
        return -905969657;
    }

    @Override
    public void onSpanAdded(Spannable text, Span span, int spanStart,
            int spanEnd, int spanFlags, boolean containerEdited) {
        // Once the engine is closed, the next added span makes this object detach itself from the
        // text instead of creating a renderer.
        if (host.getEngine().isClosed()) {
            text.removeSpan(this);
        } else if (span instanceof InlineSpan) {
            Renderer renderer = ((InlineSpan) span).createRenderer(host, text);
            rendererBySpanId.put(span.claimId(), renderer);
            spanByRenderer.put(renderer, (InlineSpan) span);
        }
    }

    @Override
    public void onSpanRemoved(Spannable text, Span span, int spanStart,
            int spanEnd, int spanFlags, boolean containerEdited) {
        if (span instanceof InlineSpan) {
            // Both maps must hold the span, and a span removed without ever being registered
            // raises AssertionError. The renderer is only dropped from the maps here, not detached
            // or destroyed.
            Renderer renderer = rendererBySpanId.remove(span.claimId());
            if (renderer == null) {
                throw new AssertionError();
            } else if (spanByRenderer.remove(renderer) == null) {
                throw new AssertionError();
            }
        }
    }

    @Override
    public void onSpanChanged(Spannable text, Span span, int oldSpanStart,
            int oldSpanEnd, int oldSpanFlags, int newSpanStart, int newSpanEnd, int newSpanFlags,
            boolean containerEdited) {

    }

    @Override
    public String toString() {
        return "Text data";
    }

    public final CharSequence getText() {
        return text;
    }

    public final Renderer getRenderer(InlineSpan span) {
        ThreadUtils.assertMainThread();
        Renderer renderer = rendererBySpanId.get(span.claimId());
        // An unknown span throws rather than returning null, unlike getSpan, which returns null
        // for an unknown renderer.
        if (renderer == null) {
            throw new NullPointerException();
        }
        return renderer;
    }

    public final InlineSpan getSpan(Renderer renderer) {
        ThreadUtils.assertMainThread();
        return spanByRenderer.get(renderer);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash because toString is constant; equals stays
        // identity-based.
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    public static final class Companion {
        public final TextData getOrCreate(PaintProvider host, CharSequence text) {
            // The cache list lives in the engine's attribute map under a fixed key and is created
            // on first use.
            List<Object> spans = (List<Object>) host.getEngine().getAttributes().get("com.daltalin.text.rendering.key.text_data");
            if (spans == null) {
                spans = new LinkedList<>();
                host.getEngine().getAttributes().put("com.daltalin.text.rendering.key.text_data", spans);
            }
            TextData textData = null;
            for (Object span : spans) {
                // Matches by reference, so two distinct CharSequence objects with equal content
                // get separate TextData instances.
                if (((TextData) span).getText() == text) {
                    textData = (TextData) span;
                    break;
                }
            }
            if (textData != null) {
                return textData;
            }
            textData = new TextData(host, text);
            spans.add(textData);
            return textData;
        }
    }

    public static final Companion Companion = new Companion();

    public static TextData getOrCreate(PaintProvider host, CharSequence text) {
        return Companion.getOrCreate(host, text);
    }
}
