package com.qamar.app.util;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module, reached through GeneratedAppGlideModuleImpl. It keeps Glide's default
 * options, components and manifest parsing.
 */
public final class GlideModule extends AppGlideModule {
}
