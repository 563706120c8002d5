/*
 * Helpers for view transitions. They apply a matrix to a view's transform properties and set its
 * bounds. They keep a transition alpha apart from the view's own alpha through a view tag, and
 * build matrices between view and root coordinates. matrixValues is a scratch array, allocated
 * once and reused by applyViewMatrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.transition.R;

/**
 * 支持视图过渡动画的外形属性变换的工具类
 */
public class ViewTransformHelper {

	public void applyViewMatrix(View view, Matrix matrix) {
		// A missing or identity matrix resets the view to the default transform with a centered
		// pivot.
		if (matrix == null || matrix.isIdentity()) {
			view.setPivotX(view.getWidth() / 2);
			view.setPivotY(view.getHeight() / 2);

			view.setTranslationX(0);
			view.setTranslationY(0);
			view.setScaleX(1);
			view.setScaleY(1);
			view.setRotation(0);

		} else {
			if (matrixValues == null) {
				matrixValues = new float[9];
			}
			matrix.getValues(matrixValues);

			// MSKEW_Y is read as the sine of the rotation, and the cosine is derived from it with
			// the sign of MSCALE_X. For a 2x scale with no rotation, sine 0 and cosine 1 give
			// rotation 0, scaleX 2 and scaleY 2.
			float scaleY = matrixValues[Matrix.MSKEW_Y];
			float scaledX = (float) Math.sqrt(1 - scaleY * scaleY) * (matrixValues[Matrix.MSCALE_X] < 0 ? -1 : 1);
			float rotation = (float) Math.toDegrees(Math.atan2(scaleY, scaledX));
			float scaleXBy = matrixValues[Matrix.MSCALE_X] / scaledX;
			float scaleYBy = matrixValues[Matrix.MSCALE_Y] / scaledX;
			float translateX = matrixValues[Matrix.MTRANS_X];
			float translateY = matrixValues[Matrix.MTRANS_Y];

			// A zero pivot makes scale and rotation apply about the origin the matrix uses.
			view.setPivotX(0);
			view.setPivotY(0);
			view.setTranslationX(translateX);
			view.setTranslationY(translateY);
			view.setScaleX(scaleXBy);
			view.setScaleY(scaleYBy);
			view.setRotation(rotation);
		}
	}
	public void setViewBounds(View view, int left, int top, int right, int bottom) {
		view.setLeft(left);
		view.setTop(top);
		view.setRight(right);
		view.setBottom(bottom);
	}

	// The alpha a view has outside of the transition is kept in a view tag
	public void clearSavedAlpha(final View view) {
		if (view.getVisibility() == View.VISIBLE) {
			view.setTag(R.id.save_non_transition_alpha, null);
		}
	}
	public void saveNonTransitionAlpha(View view) {
		// Only the first save is kept, so a later call cannot overwrite the view's own alpha with
		// a transition value.
		if (view.getTag(R.id.save_non_transition_alpha) == null) {
			view.setTag(R.id.save_non_transition_alpha, view.getAlpha());
		}
	}
	public void setTransitionAlpha(View view, float alpha) {
		Float savedAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
		if (savedAlpha != null) {
			// For example, a saved 0.5 and a transition 0.4 give a view alpha of 0.2, and
			// getTransitionAlpha gives 0.4 back.
			alpha *= savedAlpha;
		}
		view.setAlpha(alpha);
	}
	public float getTransitionAlpha(View view) {
		Float savedAlpha = (Float) view.getTag(R.id.save_non_transition_alpha);
		return savedAlpha != null ? view.getAlpha() / savedAlpha : view.getAlpha();
	}
	public void preConcatParentMatrix(View view, Matrix matrix) {
		ViewParent parent = view.getParent();
		if (parent instanceof View) {
			View parentView = (View) parent;
			// Recursing first applies the root's offsets first, so the matrix ends up mapping view
			// coordinates to root coordinates.
			preConcatParentMatrix(parentView, matrix);
			matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
		}
		matrix.preTranslate(view.getLeft(), view.getTop());
		Matrix viewMatrix = view.getMatrix();
		if (!viewMatrix.isIdentity()) {
			matrix.preConcat(viewMatrix);
		}
	}
	public void postConcatParentInverse(View view, Matrix matrix) {
		ViewParent parent = view.getParent();
		if (parent instanceof View) {
			View parentView = (View) parent;
			postConcatParentInverse(parentView, matrix);
			matrix.postTranslate(parentView.getScrollX(), parentView.getScrollY());
		}
		matrix.postTranslate(-view.getLeft(), -view.getTop());
		Matrix viewMatrix = view.getMatrix();
		if (!viewMatrix.isIdentity()) {
			Matrix inverse = new Matrix();
			// A view matrix that cannot be inverted is skipped.
			if (viewMatrix.invert(inverse)) {
				matrix.postConcat(inverse);
			}
		}
	}

	public float[] matrixValues;
}
