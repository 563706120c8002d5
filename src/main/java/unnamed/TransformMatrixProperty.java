/*
 * A float-array property that an animator can use to drive a ChangeTransform.PathAnimatorMatrix:
 * set forwards each value array to the matrix's setValues.
 */
package unnamed;

import android.util.Property;

import androidx.transition.ChangeTransform;

public final class TransformMatrixProperty extends Property<ChangeTransform.PathAnimatorMatrix, float[]> {
    public TransformMatrixProperty(Class type, String name) {
        super(type, name);
    }

    @Override
    public void set(ChangeTransform.PathAnimatorMatrix matrix, float[] values) {
        matrix.setValues(values);
    }

    @Override
    public float[] get(ChangeTransform.PathAnimatorMatrix matrix) {
        return null;
    }
}
