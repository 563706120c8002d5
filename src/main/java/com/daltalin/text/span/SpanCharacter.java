package com.daltalin.text.span;

import com.daltalin.text.Editable;
import com.daltalin.text.Spannable;

import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.SpanEntry;

/**
 * A span that must sit on exactly one occurrence of [character] in the text.
 * Moving or removing the span moves or removes that character too.
 */
public abstract class SpanCharacter extends Span {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(){
            super();
        }
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final int priority = 3;
    public final char character;

    public SpanCharacter(){
        this('\u0001');
    }

    public SpanCharacter(char character){
        super();
        this.character = character;
    }

    public SpanCharacter(char character, int mask, DefaultConstructorMarker marker){
        this((mask & 1) != 0 ? '\u0001' : character);
    }

    @Override
    public int getKind(){
        return this.priority;
    }

    public final void removeFrom(@NotNull Editable text) {
        Checks.checkNotNullParameter(text, "text");

        DeleteWatcher watcher = (DeleteWatcher) text.getSpan(DeleteWatcher.class);

        if(watcher != null){
            watcher.removeCharacter(this);
        }else{
            Checks.throwNpe();
        }
    }

    public final void insertInto(@NotNull Editable text, int previous) {
        Checks.checkNotNullParameter(text, "text");

        SpanEntry prevSpan = text.getSpanFor(this);

        int prevPos = previous;
        if(prevSpan != null){
            prevPos = (previous > prevSpan.getStart()) ? previous - 1:previous;

            //delete previous
            text.delete(prevSpan.getStart(), prevSpan.getEnd());
        }
        //put new character in the target location
        text.insert(prevPos, String.valueOf(this.character));
        //set same span data on new location
        Spannable.DefaultImpls.setSpan(text, this, prevPos, prevPos + 1, 0, 8, (Object)null);
    }

    @Override
    public final void onAttached(@NotNull Spannable text, int start, int end, int flags, boolean prev) {
        Checks.checkNotNullParameter(text,"text");

        this.checkRange(text, start, end);
        if(text.getSpan(DeleteWatcher.class) == null){
            Spannable.DefaultImpls.setSpan(text, new DeleteWatcher(), 0, 2, (Object)null);
        }
    }

    @Override
    public final void onRangeChanged(@NotNull Spannable text, int lastStart, int lastEnd, int lastFlags, int nextStart, int nextEnd, int flags, boolean modified) {
        Checks.checkNotNullParameter(text,"text");
        this.checkRange(text, nextStart, nextEnd);
    }

    public final void checkRange(Spannable spannable, int start, int end){
        if(end - start != 1){
            throw new IllegalStateException("This span must have one as its length");
        }else{
            char charAt = spannable.charAt(start);
            if (charAt != this.character) {
                throw new IllegalStateException("This span can only be set on a '" + this.character + "'");
            }
        }
    }

    private static final class DeleteWatcher extends Span implements TextWatcher {
        public final LinkedList<SpanCharacter> pendingSpans = new LinkedList();
        public Spannable watchedText;
        public boolean deferring;

        public DeleteWatcher() {
        }

        public final void removeCharacter(@NotNull SpanCharacter spanCharacter) {
            Checks.checkNotNullParameter(spanCharacter, "span");

            if (this.deferring) {
                this.pendingSpans.add(spanCharacter);
            } else {
                Spannable prev = this.watchedText;

                if (prev == null) {
                    Checks.throwUninitializedPropertyAccessException("text");
                }

                Editable editable = (Editable) (prev instanceof Editable ? prev : null);

                if (editable != null) {
                    int spanStartPos = editable.getSpanStart(spanCharacter);
                    int spanEndPos = spanStartPos + 1;

                    //delete old character
                    if (spanStartPos != -1) {
                        editable.delete(spanStartPos, spanEndPos);
                    }
                }

            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int number) {
            Checks.checkNotNullParameter(charSequence, "text");
            this.deferring = true;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int number) {
            Checks.checkNotNullParameter(charSequence, "text");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Checks.checkNotNullParameter(editable, "text");

            this.deferring = false;

            while(!this.pendingSpans.isEmpty()) {
                SpanCharacter span = (SpanCharacter) this.pendingSpans.pop();
                Checks.checkNotNullExpressionValue(span, "span");
                this.removeCharacter(span);
            }

        }

        @Override
        public void onAttached(Spannable spannable, int start, int end, int flags, boolean prev) {
            Checks.checkNotNullParameter(spannable,"text");
            super.onAttached(spannable, start, end, flags, prev);
            this.watchedText = spannable;
        }

        @Override
        public int getKind() {
            return 7;
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }

        @Override
        public int hashCode() {
            return this.claimId();

        }

        @Override
        public String toString() {
            String simpleName = DeleteWatcher.class.getSimpleName();
            Checks.checkNotNullExpressionValue(simpleName, "this::class.java.simpleName");
            return simpleName;
        }
    }
}
