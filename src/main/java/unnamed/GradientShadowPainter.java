/*
 * Paints soft shadow pieces on an Android canvas: straight edges with a linear gradient and
 * rounded corners with a radial one, each drawn under a matrix the caller gives. One base color
 * yields three alpha steps that fade from strong to clear. Both draw methods use these steps and
 * write into static color and stop arrays shared by every instance. Both draw methods also change
 * the RectF they are given.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class GradientShadowPainter {
    public int endColor;
    public int middleColor;
    public int startColor;
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public final Paint basePaint;
    public final Path path = new Path();
    public static final int[] threeColors = new int[3];
    public static final float[] gradientStops = {0.0f, 0.5f, 1.0f};
    public static final int[] radialColors = new int[4];
    public static final float[] radialStops = {0.0f, 0.0f, 0.5f, 1.0f};

    public GradientShadowPainter() {
        this(-16777216);
    }

    public void setColors(int color) {
        // Alphas are 68, 20 and 0 out of 255; basePaint takes startColor only in the constructor.
        this.startColor = ColorUtils.setAlphaComponent(color, 68);
        this.middleColor = ColorUtils.setAlphaComponent(color, 20);
        this.endColor = ColorUtils.setAlphaComponent(color, 0);
    }

    public GradientShadowPainter(int color) {
        setColors(color);
        this.cornerPaint = new Paint(4);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        this.basePaint = new Paint();
        this.basePaint.setColor(this.startColor);
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public void drawRectShadow(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize) {
        // Net effect: the top moves up by shadowSize and the bottom stays, so the shadow grows
        // above the rect.
        rectF.bottom += shadowSize;
        rectF.offset(0.0f, -shadowSize);
        int[] colors = threeColors;
        colors[0] = this.endColor;
        colors[1] = this.middleColor;
        colors[2] = this.startColor;
        float left = rectF.left;
        // Vertical gradient: clear at the new top, startColor at the bottom edge.
        this.edgePaint.setShader(new LinearGradient(left, rectF.top, left, rectF.bottom, colors, gradientStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize, float startAngle, float sweepAngle) {
        boolean negativeSweep = sweepAngle < 0.0f;
        Path path = this.path;
        // A negative sweep reverses the colors and skips the inset and the clip.
        if (negativeSweep) {
            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = this.endColor;
            colors[2] = this.middleColor;
            colors[3] = this.startColor;
        } else {
            // The wedge of the original oval is recorded before the rect grows by shadowSize on
            // every side. That wedge is then clipped away, so only the ring outside it is painted.
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            float inset = -shadowSize;
            rectF.inset(inset, inset);
            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = this.startColor;
            colors[2] = this.middleColor;
            colors[3] = this.endColor;
        }
        // Fraction of the radius inside the shadow ring. With radius 50 and shadowSize 10 the
        // stops become 0, 0.8, 0.9 and 1, and 0.8 is exactly where the clipped wedge ends.
        float width = 1.0f - (shadowSize / (rectF.width() / 2.0f));
        float[] stops = radialStops;
        stops[1] = width;
        stops[2] = ((1.0f - width) / 2.0f) + width;
        this.cornerPaint.setShader(new RadialGradient(rectF.centerX(), rectF.centerY(), rectF.width() / 2.0f, radialColors, radialStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        if (!negativeSweep) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, this.cornerPaint);
        canvas.restore();
    }

    public Paint getBasePaint() {
        return this.basePaint;
    }
}
