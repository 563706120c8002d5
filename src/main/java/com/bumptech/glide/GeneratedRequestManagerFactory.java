package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Creates the app's request managers.
 */
public final class GeneratedRequestManagerFactory implements
        RequestManagerRetriever.RequestManagerFactory {
    /**
     * Returns a new RequestManager on every call; this factory keeps no instances of its own.
     */
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle,
            RequestManagerTreeNode treeNode, Context context) {
        return new RequestManager(glide, lifecycle, treeNode, context);
    }
}
