package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.module.AppGlideModule;

import java.util.Set;

/**
 * Base of the module that links the app's GlideModule into Glide.
 */
public abstract class GeneratedAppGlideModule extends AppGlideModule {

    /**
     * Excluded module classes; subclasses must return a set, empty if there are none.
     */
    public abstract Set<Class<?>> b();

    /**
     * Null here leaves the default request manager factory in place.
     */
    public RequestManagerRetriever.RequestManagerFactory c() {
        return null;
    }
}
