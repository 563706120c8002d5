/*
 * Contract for a completion entry: a name, an optional description, and a builder for its row
 * view. Info counts as available when the description is non-null. CompletionDefaults holds the
 * default-argument bridge that lets callers request asView with the view argument left at null.
 */
package com.daltalin.lang;

import android.view.View;

import com.daltalin.app.core.AppContext;

public interface Completion {

        default boolean isInfoAvailable() {
                return CompletionDefaults.isInfoAvailable(this);
        }

        String getName();

        CharSequence getDescription();

        View asView(AppContext context, View view);

        default View asView(AppContext context) {
                return asView(context, null);
        }

        public static final class CompletionDefaults {

            public static boolean isInfoAvailable(Completion completion) {
                return completion.getDescription() != null;
            }

            // Bit 2 of the mask selects the default (null) view
            public static View asView(Completion completion, AppContext context, View view, int mask, Object handler) {
                // A non-null handler is rejected, because the bridge supports no super calls.
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: asView");
                }
                return completion.asView(context, (mask & 2) != 0 ? null : view);
            }

        }
}
