package unnamed;

import com.google.android.material.shape.ShapePath;

/**
 * A plain holder with a public field and no synchronization.
 */
public class MutableFloat implements Cloneable
{
    public float value;

    /**
     * Constructor.
     */
    public MutableFloat(){value = 0f;}

    /**
     * Gets the value as a float.
     *
     * @return the value as a float, never null
     */
    public float getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value  the value to set
     */
    public void setValue(final float value) {
        this.value = value;
    }

    //-----------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public MutableFloat clone() {
        try
        {
            // The only state is a float, so the shallow copy from Object.clone is fully
            // independent of the original.
            return (MutableFloat) super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            // In all cases, the object is cloneable
            throw new AssertionError(ex);
        }
    }

    /**
     * Unlike the no-argument constructor, this one starts at v instead of 0f.
     */
    public MutableFloat(float v){value =v ;}

    public void update(float v ,float start,ShapePath callback){}
}
