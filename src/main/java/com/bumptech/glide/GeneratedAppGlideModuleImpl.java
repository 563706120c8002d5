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
    /**
     * All configuration calls are forwarded to this single app module.
     */
    public final GlideModule a = new GlideModule();

    public GeneratedAppGlideModuleImpl() {
        // Logs only when the Glide tag is enabled at debug level.
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.qamar.app.util.GlideModule");
        }
    }

    @Override
    public void a(Context context, GlideBuilder builder) {
        a.a(context, builder);
    }

    @Override
    public void a(Context context, Glide glide,
            Registry registry) {
        a.a(context, glide, registry);
    }

    @Override
    public boolean a() {
        return a.a();
    }

    @Override
    public Set<Class<?>> b() {
        return Collections.emptySet();
    }

    @Override
    public GeneratedRequestManagerFactory c() {
        return new GeneratedRequestManagerFactory();
    }
}
