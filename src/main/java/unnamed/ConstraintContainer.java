/*
 * A helper widget for the constraint solver that holds padding and a measured size for a group of
 * child widgets. updateConstraints marks every non-null child as being in a virtual layout.
 * measureWidgets sizes the children through the parent container's measurer and stores each result
 * back on the child. Padding, the needs-measure flag and the measured size are plain fields that
 * are set and read through accessors.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.HelperWidget;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure;

public class ConstraintContainer extends HelperWidget {

    /*
        Variables
    */

    public int paddingLeft = 0;
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;

    /**
     * One Measure object is reused for every child. measureWidgets overwrites its inputs before
     * each measurer call, so no values carry over from one child to the next.
     */
    public BasicMeasure.Measure measureResult = new BasicMeasure.Measure();

    public boolean needsMeasure = false;

    /**
     * Written only through setMeasuredDimension, which sets width and height together.
     */
    public int measuredWidth = 0;
    public int measuredHeight = 0;


    /*
        Getters/Setters
    */


    public int getMeasuredHeight() {
        return measuredHeight;
    }


    public int getMeasuredWidth() {
        return measuredWidth;
    }


    public int getPaddingTop() {
        return paddingTop;
    }


    public int getPaddingRight() {
        return paddingRight;
    }


    public int getPaddingBottom() {
        return paddingBottom;
    }


    public int getPaddingLeft() {
        return paddingLeft;
    }


    public boolean isNeedsMeasure() {
        return needsMeasure;
    }


    public void setNeedsMeasure(boolean needsMeasure) {
        this.needsMeasure = needsMeasure;
    }


    /**
     * Sets all four sides to the same value. Call the per-side setters afterwards to override a
     * single side.
     */
    public void setPadding(int padding) {
        paddingRight = padding;
        paddingLeft = padding;
        paddingBottom = padding;
        paddingTop = padding;
    }


    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }


    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }


    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }


    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }


    public void setMeasuredDimension(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
    }




    /*
        Methods
    */


    public void invalidateChildren() {
        // Only the first mWidgetsCount slots are read; null slots are skipped.
        for (int i = 0; i < mWidgetsCount; ++i) {
            ConstraintWidget child = mWidgets[i];

            if (child != null) {
                // Flags each child as laid out by this virtual container.
                child.setInVirtualLayout(true);
            }
        }
    }


    public void layoutChildren(int left, int top, int width, int height) {

    }


    /**
     * Measures each child through the parent's measurer and writes back width, height and
     * baseline. Returns false, measuring nothing, when there is no parent or it supplies no
     * measurer. mParent must be a ConstraintWidgetContainer or the cast throws.
     */
    public boolean measureWidgets() {
        // get our implementation of a measurer
        BasicMeasure.Measurer measurer = null;
        if (mParent != null) {
            measurer = ((ConstraintWidgetContainer) mParent).getMeasurer();
        }

        if (measurer == null) {
            return false;
        }

        for (int i = 0; i < mWidgetsCount; ++i) {
            ConstraintWidget child = mWidgets[i];

            if (child == null) {
                continue;
            }
            // Guidelines have no content to measure, so they keep their current size.
            if (child instanceof Guideline) {
                continue;
            }

            ConstraintWidget.DimensionBehaviour horizontalBehavior = child.getDimensionBehaviour(0);
            ConstraintWidget.DimensionBehaviour verticalBehavior = child.getDimensionBehaviour(1);

            // A side depends on its constraints when it is MATCH_CONSTRAINT and its default mode
            // is not 1.
            boolean horizontalDep = horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT &&
                    child.mMatchConstraintDefaultWidth != 1;
            boolean verticalDep = verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT &&
                    child.mMatchConstraintDefaultHeight != 1;

            // A child whose width and height both depend on constraints is not measured and keeps
            // its current size.
            if (horizontalDep && verticalDep) {
                continue;
            }

            // Any MATCH_CONSTRAINT side left here is measured as WRAP_CONTENT. For example, a
            // horizontal MATCH_CONSTRAINT with default width 1 beside a fixed height is measured
            // as wrap content horizontally.
            if (horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                horizontalBehavior = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
            }
            if (verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                verticalBehavior = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
            }

            // Let's measure
            measureResult.horizontalBehavior = horizontalBehavior;
            measureResult.verticalBehavior = verticalBehavior;
            // The child's current width and height go to the measurer as the dimension hints.
            measureResult.horizontalDimension = child.getWidth();
            measureResult.verticalDimension = child.getHeight();
            measurer.measure(child, measureResult);
            // Width, height and baseline all come from the shared Measure object, which the
            // measurer filled in.
            child.setWidth(measureResult.measuredWidth);
            child.setHeight(measureResult.measuredHeight);
            child.setBaselineDistance(measureResult.measuredBaseline);
        }
        return true;
    }


    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {
        // Only marks children as virtual here. Measuring is a separate call to measureWidgets.
        invalidateChildren();
    }
}
