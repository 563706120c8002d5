/*
 * Collects per-frame transform values sampled from SplineSet or KeyCycleOscillator curves at a
 * given fraction, then applies them to a point in mapPoint. A setter overwrites a field only when
 * its curve is non-null, so values from earlier calls persist until reset zeroes them. Callers
 * therefore reset, call the setters, and then call mapPoint.
 */
package unnamed;

import androidx.constraintlayout.motion.widget.KeyCycleOscillator;
import androidx.constraintlayout.motion.widget.SplineSet;

public class TransformState {
  public float offsetX;
  public float offsetY;
  public float translationX;
  public float translationY;
  public float scale;
  public float rotationAngle;

  // the rotation angle is left unchanged
  public void reset() {
    scale = translationY = translationX = offsetY = offsetX = 0.0f;
  }

  public void setTranslation(SplineSet keyframesX, SplineSet keyframesY, float fraction) {
    if (keyframesX != null)
      translationX = keyframesX.getSlope(fraction);
    if (keyframesY != null)
      translationY = keyframesY.getSlope(fraction);
  }

  public void setRotation(SplineSet angleKeyframes, float fraction) {
    if (angleKeyframes != null) {
      // The rotation curve fills two fields: its slope goes into scale and its value into
      // rotationAngle. mapPoint later converts both from degrees.
      scale = angleKeyframes.getSlope(fraction);
      rotationAngle = angleKeyframes.get(fraction);
    }
  }

  public void setTranslation(KeyCycleOscillator keyframesX, KeyCycleOscillator keyframesY, float fraction) {
    if (keyframesX != null)
      translationX = keyframesX.getSlope(fraction);
    if (keyframesY != null)
      translationY = keyframesY.getSlope(fraction);
  }

  public void setOffset(SplineSet keyframsX, SplineSet keyframesY, float fraction) {
    if (keyframsX != null)
      offsetX = keyframsX.getSlope(fraction);
    if (keyframesY != null)
      offsetY = keyframesY.getSlope(fraction);
  }

  public void setScale(KeyCycleOscillator keyframes,float fraction) {
    if (keyframes != null)
      scale = keyframes.getSlope(fraction);
  }

  public void setOffset(KeyCycleOscillator keyframesX, KeyCycleOscillator keyframesY, float fraction) {
    if(keyframesX==null && keyframesY==null)
      return;
    if (keyframesX != null)
      offsetX = keyframesX.getSlope(fraction);
    if (keyframesY != null)
      offsetY = keyframesY.getSlope(fraction);
  }

  public void mapPoint(float anchorX, float anchorY, int width, int height, float[] point) {
    float x = point[0];
    float y = point[1];
    // Anchor fractions are mapped from 0..1 to -1..1, so 0.5 gives 0 and 1 gives 1. At a centered
    // anchor, the offsets therefore add nothing.
    float anchorOffsetX = (anchorX - 0.5f) * 2.0f;
    float anchorOffsetY = (anchorY - 0.5f) * 2.0f;
    x += translationX;
    y += translationY;
    x += offsetX * anchorOffsetX;
    y += offsetY * anchorOffsetY;

    float rotationRad = (float) Math.toRadians(rotationAngle);
    // scale is passed through toRadians like the angle, so a value of 180 becomes about 3.14159
    // before it multiplies the lever arm.
    float scaleRad = (float) Math.toRadians(scale);
    double rotation = rotationRad;
    double featureOffsetX = -width * anchorOffsetX;
    double featureOffsetY = height * anchorOffsetY;
    double pointCenterX = width * anchorOffsetX;

    // The point moves by the anchor's lever arm, rotated and scaled, and is updated in place, so
    // it must have at least two elements. With zero rotation, width 100, height 50 and anchor
    // (1,1), point[0] gains -50 times scaleRad and point[1] gains 100 times scaleRad.
    point[0] = x + (float) (featureOffsetX * Math.sin(rotation) - Math.cos(rotation) * featureOffsetY) * scaleRad;
    point[1] = y + scaleRad * (float) (pointCenterX * Math.cos(rotation) - featureOffsetY * Math.sin(rotation));
  }
}
