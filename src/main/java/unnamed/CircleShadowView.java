/*
 * Shows an image on a coloured circle with a drop shadow. supportsElevation picks one of two
 * schemes. On API 21 and up the view gets a plain oval background and a framework elevation. Below
 * that it gets a ShadowShape background drawn on a software layer, is padded by shadowRadius on
 * every side, and onMeasure grows it by twice that radius. The constructor and onMeasure both
 * branch on supportsElevation, so they must always agree. Animation start and end callbacks are
 * passed on to the optional animationListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

public class CircleShadowView extends ImageView {

    /***************************************************************************************
     * Variables
     **************************************************************************************/
    public Animation.AnimationListener animationListener;

    /***************************************************************************************
     * int Variables
     **************************************************************************************/
    public int shadowRadius;

    /***************************************************************************************
     * Constructors
     **************************************************************************************/
    public CircleShadowView(final Context context, final int color) {
        super(context);
        // Density turns the dp constants below into pixels and the casts truncate; at density 2.0
        // the Y offset is (int) 3.5 = 3 px and shadowRadius is 7 px.
        final float density = this.getContext().getResources().getDisplayMetrics().density;

        /**
         * The shadow offset in y coordinates
         */
        final int shadowAddedY = (int) (1.75f * density);

        /**
         * The shadow offset in x coordinates
         */
        final int shadowAddedX = (int) (0.0f * density);

        /**
         * The base shadow radius
         */
        this.shadowRadius = (int) (3.5f * density);

        /**
         * The shadow shape drawable
         */
        final ShapeDrawable shadowCircle;

        /**
         * If the OS supports view elevation than use that.
         */
        if (this.supportsElevation()) {
            shadowCircle = new ShapeDrawable(new OvalShape());
            // The framework draws the shadow from the oval outline here, so the view needs no
            // padding and no extra measured size.
            ViewCompat.setElevation(this, 4.0f * density);
            /**
             * Otherwise use the cpu costly solution
             */
        } else {
            // The ShadowShape constructor writes its argument back into this.shadowRadius, so
            // passing the field leaves its value unchanged.
            final ShadowShape shadowShape = new ShadowShape(this.shadowRadius);
            shadowCircle = new ShapeDrawable(shadowShape);
            // On these older API levels a Paint shadow layer on a shape is not drawn with hardware
            // acceleration, so the view is put on a software layer first.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, shadowCircle.getPaint());
            shadowCircle.getPaint().setShadowLayer(this.shadowRadius, shadowAddedX, shadowAddedY, 503316480);
            final int padding = this.shadowRadius;
            // The padding keeps the image inside the inner filled circle, which ShadowShape.draw
            // insets by shadowRadius from the view edge.
            this.setPadding(padding, padding, padding, padding);
        }
        // Both branches reach this line, so the fill colour is set whichever shadow scheme was
        // chosen.
        shadowCircle.getPaint().setColor(color);
        ViewCompat.setBackground(this, shadowCircle);
    }

    /***************************************************************************************
     * Methods
     **************************************************************************************/
    public final boolean supportsElevation() {
        // LOLLIPOP is API level 21, the first level with view elevation.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (this.animationListener != null) {
            // Runs after the superclass has handled the end; the listener gets whatever
            // getAnimation returns at that moment.
            this.animationListener.onAnimationEnd(this.getAnimation());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (this.animationListener != null) {
            this.animationListener.onAnimationStart(this.getAnimation());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /**
         * Only handle the case with the custom shadow implementation
         */
        if (!this.supportsElevation()) {
            // This runs only on the software-shadow path. A 48 px measurement with shadowRadius 7
            // becomes 48 + 14 = 62 px, which leaves a shadow ring of 7 px per side.
            this.setMeasuredDimension(this.getMeasuredWidth() + (this.shadowRadius * 2), this.getMeasuredHeight() + (this.shadowRadius * 2));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBackgroundColor(final int color) {
        // Only the ShapeDrawable paint colour changes and super is never called. If the background
        // is some other kind of drawable, the call has no effect.
        if (this.getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) this.getBackground()).getPaint().setColor(color);
        }
    }

    /**
     * @param animationListener the listener.
     */
    public void setAnimationListener(final Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /***************************************************************************************
     * Classes
     **************************************************************************************/
    private class ShadowShape extends OvalShape {

        /***************************************************************************************
         * Variables
         **************************************************************************************/
        public Paint shadowPaint;

        /**
         * Rebuilt by updateGradient every time the shape is resized, and installed as the shader
         * of shadowPaint.
         */
        public RadialGradient gradient;

        /***************************************************************************************
         * Constructors
         **************************************************************************************/
        /**
         * @param shadowRadius the presumable radius of the shadow.
         */
        public ShadowShape(final int shadowRadius) {
            this.shadowPaint = new Paint();
            // The outer view's field is shared, so the gradient radius and the inset of the inner
            // circle both read this one value.
            CircleShadowView.this.shadowRadius = shadowRadius;
            // A freshly built shape has not been resized yet, so rect() is still empty and this
            // first gradient is centred at 0,0. onResize later rebuilds it with the real width.
            this.updateGradient((int) this.rect().width());
        }

        /***************************************************************************************
         * Void Methods
         **************************************************************************************/
        /**
         * Create or update the gradient for this shape
         *
         * @param radius the width of the shape.
         */
        public final void updateGradient(final int radius) {
            // The centre is half the width on both axes, so the shape is assumed to be square; a
            // width of 62 gives a centre of (31, 31).
            final int midX = radius / 2;
            final int midY = midX;
            // The gradient fades from the first colour at the centre to fully transparent at
            // shadowRadius. CLAMP keeps it transparent beyond that radius.
            this.gradient = new RadialGradient(midX, midY, CircleShadowView.this.shadowRadius, new int[]{0x3D000000, 0x00000000}, null, Shader.TileMode.CLAMP);
            this.shadowPaint.setShader(this.gradient);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void draw(final Canvas canvas, final Paint paint) {
            final int viewWidth = CircleShadowView.this.getWidth();
            final int viewHeight = CircleShadowView.this.getHeight();
            // Both circles use the view's own width and height, not the shape bounds. The outer
            // circle fills the whole view with the gradient paint.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, this.shadowPaint);
            // The inner circle is inset by shadowRadius and drawn with the drawable's paint, which
            // carries the fill colour and the shadow layer. A 62 px view gives a radius of 31 − 7
            // = 24.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - CircleShadowView.this.shadowRadius, paint);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onResize(final float width, final float height) {
            // super resizes the shape's rect first; the gradient is then rebuilt for the new
            // width.
            super.onResize(width, height);
            this.updateGradient((int) width);
        }
    }
}
