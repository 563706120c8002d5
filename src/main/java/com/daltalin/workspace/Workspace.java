/*
 * A menu contributor built from an AppContext and tagged with an ActionTarget annotation listing
 * three ids. It adds nothing beyond the constructor's null check and an empty Companion holder.
 */
package com.daltalin.workspace;

import com.daltalin.app.core.AppContext;

import unnamed.ActionTarget;
import unnamed.Checks;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.MenuContributor;

@ActionTarget(id = {"com.qamar.ide", "com.daltalin.ide", "com.qamar.ide.java"})
public final class Workspace extends MenuContributor {

    public static final Companion Companion = new Companion(null);

    public Workspace(AppContext appContext) {
        super(appContext);

        Checks.checkParameterNotNull(appContext, "appContext");
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
