/*
 * Forwards Glide's configuration hooks for options, component registration and the
 * manifest-parsing flag to one GlideModule instance held in field a. It excludes no module classes
 * and supplies a factory that builds a new RequestManager on each call.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import com.qamar.app.util.GlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Delegates Glide configuration to the app's GlideModule.
 */
public final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    public final GlideModule a = new GlideModule();

    public GeneratedAppGlideModuleImpl(Context context) {
        // Log.isLoggable gates the message, so it is written only when the Glide tag is enabled at
        // DEBUG level or lower.
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.qamar.app.util.GlideModule");
        }
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        a.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide,
            Registry registry) {
        a.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return a.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module classes are excluded.
        return Collections.emptySet();
    }

    @Override
    public GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
