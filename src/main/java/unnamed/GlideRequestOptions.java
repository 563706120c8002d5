/*
 * Narrows the return type of RequestOptions' chained setters so that a call chain started on this
 * class keeps GlideRequestOptions as its static type. Each override delegates to the same
 * superclass method and casts what it returns, except centerCrop, which ignores the superclass
 * result and returns this. No state of its own is added; all option values live in the superclass.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable
{

    @Override
    public final GlideRequestOptions centerCrop()
    {
        super.centerCrop();
        return this;
    }

    @Override
    public final GlideRequestOptions centerInside()
    {
        // The cast succeeds only if the superclass returns an object whose runtime class is
        // GlideRequestOptions; any other object would raise ClassCastException here, and the same
        // holds for every cast below.
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    public final GlideRequestOptions circleCrop()
    {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    public final GlideRequestOptions fitCenter()
    {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public final GlideRequestOptions skipMemoryCache(boolean flag)
    {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public final GlideRequestOptions clone()
    {
        // Object.clone creates a copy of the same runtime class, so the cast keeps the copy typed
        // as GlideRequestOptions.
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public final GlideRequestOptions override(int width, int height)
    {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    public final GlideRequestOptions sizeMultiplier(float multiplier)
    {
        return (GlideRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideRequestOptions priority(Priority priority)
    {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public final GlideRequestOptions onlyRetrieveFromCache(boolean flag)
    {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final GlideRequestOptions signature(Key key)
    {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public final <T> GlideRequestOptions set(Option<T> option, T value)
    {
        // The type parameter T ties the option's key to the value's type, so a mismatched pair
        // fails at compile time rather than in the cast.
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public final GlideRequestOptions decode(Class<?> resourceClass)
    {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideRequestOptions downsample(DownsampleStrategy strategy)
    {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation)
    {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Lets options built elsewhere, of any BaseRequestOptions subtype, be merged in while the
     * result keeps this class's type.
     */
    @Override
    public final GlideRequestOptions apply(BaseRequestOptions<?> options)
    {
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public final GlideRequestOptions lock()
    {
        return (GlideRequestOptions) super.lock();
    }
}
