/*
 * Builds and keeps up to date the drawables of a MaterialCardView: background, foreground with
 * stroke, ripple and checked icon. It also works out the padding and insets that keep content
 * clear of the corners and of the compat shadow. The constructor builds the shape drawables from
 * the style, and loadAttributes must then run to read the MaterialCardView attributes and install
 * the background and foreground, each wrapped by wrapWithInsets. After that, each setter stores
 * its value and re-runs only the steps that depend on it. The background, foreground and ripple
 * shapes share shapeAppearance, while strokeShapeAppearance holds the same corner values reduced
 * by strokeWidth.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.shape.ShapeAppearanceModel;

public class CardViewHelper {

    /**
     * State spec under which createCheckedStateDrawable shows the checked icon.
     */
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * About 0.7071, so (1 - COS_45_DEG) is about 0.293: how far, per axis, the 45 degree point of
     * a rounded arc lies in from the corner. For a radius of 16 that is about 4.69 px.
     */
    public static final double COS_45_DEG = Math.cos(Math.toRadians(45.0));

    /**
     * Taken from backgroundDelegate. foregroundShape and every shape made by createRippleShape are
     * built on this same model.
     */
    public final ShapeAppearanceModel shapeAppearance;

    public final MaterialShapeDrawable backgroundDelegate;

    public final MaterialShapeDrawable foregroundShape;

    /**
     * Kept strokeWidth smaller than shapeAppearance by updateShapeSizes and setCornerRadius. With
     * corners of 16 and a stroke of 2, it holds 14.
     */
    public final ShapeAppearanceModel strokeShapeAppearance;

    /**
     * Built on strokeShapeAppearance rather than shapeAppearance, and handed out through
     * rippleShapeOf.
     */
    public final MaterialShapeDrawable rippleShape;

    public final MaterialCardView cardView;

    /**
     * Padding set through setCardPadding. updateContentPadding adds the corner padding on top of
     * it before passing it to the card.
     */
    public final Rect contentPadding = new Rect();

    public final Rect shadowBounds = new Rect();

    public int strokeWidth;

    public Drawable checkedIcon;

    public ColorStateList rippleColor;

    public ColorStateList checkedIconTint;

    public ColorStateList strokeColor;

    /**
     * Created lazily by createCheckedLayer. It is a RippleDrawable when RippleSupport.available,
     * otherwise the pressed-state list from createPressedStateDrawable.
     */
    public Drawable rippleDrawable;

    public Drawable foregroundDrawable;

    /**
     * Layers are, in drawing order, ripple, foregroundShape and checked-state list, so the icon is
     * drawn on top. Layer 2 carries an id so that setCheckedIcon can swap it and
     * updateCheckedIconLayout can inset it.
     */
    public LayerDrawable checkedLayer;

    /**
     * Set only on the fallback path without RippleDrawable. updateRippleColor recolors it there.
     */
    public MaterialShapeDrawable rippleState;

    public boolean checkable;

    /**
     * Only updateBackground reads this flag; it leaves the background alone while the card is
     * checked.
     */
    public boolean checked = false;

    public CardViewHelper(MaterialCardView cardView, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.cardView = cardView;

        this.backgroundDelegate =
                new MaterialShapeDrawable(cardView.getContext(), attrs, defStyleAttr, defStyleRes);
        backgroundDelegate.a(cardView.getContext());
        this.shapeAppearance = this.backgroundDelegate.k();
        this.backgroundDelegate.b(Color.DKGRAY);

        this.foregroundShape = new MaterialShapeDrawable(this.shapeAppearance);

        TypedArray a =
                cardView.getContext().obtainStyledAttributes(attrs, Styleable.CardView, defStyleAttr, Style.CardView);

        if (a.hasValue(Styleable.CardView_cardCornerRadius)) {
            this.shapeAppearance.c(a.getDimension(Styleable.CardView_cardCornerRadius, 0));
        }

        this.strokeShapeAppearance = new ShapeAppearanceModel(shapeAppearance);
        this.rippleShape = new MaterialShapeDrawable(this.strokeShapeAppearance);
    }

    public static int strokeWidthOf(CardViewHelper helper) {
        return helper.strokeWidth;
    }

    public static Rect shadowBoundsOf(CardViewHelper helper) {
        return helper.shadowBounds;
    }

    public static MaterialShapeDrawable rippleShapeOf(CardViewHelper helper) {
        return helper.rippleShape;
    }

    /**
     * Total padding per side is the user padding plus one shared value. That value is the largest
     * corner inset (or 0 when neither padding case applies) minus the corner-overlap padding.
     */
    public void updateContentPadding() {
        boolean isNeedToApplyPadding = needsHorizontalPadding() || needsVerticalPadding();
        float boundPadding = isNeedToApplyPadding ? getMaxCornerSize() : 0;
        // Can be negative. For example, when no padding case applies but the overlap padding is
        // 4.69, the result is -4.69.
        float contentPadding = boundPadding - getCornerOverlapPadding();
        // The int cast truncates toward zero, so 4.69 becomes 4 and -4.69 becomes -4. The same
        // amount goes on all four sides.
        int horizontalPadding = (int) contentPadding;
        int verticalPadding = (int) contentPadding;
        cardView.a(
                horizontalPadding + this.contentPadding.left,
                verticalPadding + this.contentPadding.top,
                horizontalPadding + this.contentPadding.right,
                verticalPadding + this.contentPadding.bottom);
    }

    public void updateCardElevation() {
        this.backgroundDelegate.c(this.cardView.getCardElevation());
    }

    /**
     * While checked, the current background is kept. The foreground is always re-wrapped so that
     * new inset values take effect. setCornerRadius calls this because the insets depend on corner
     * size.
     */
    public void updateBackground() {
        if (!isChecked()) {
            this.cardView.setBackgroundInternal(wrapWithInsets(this.backgroundDelegate));
        }
        this.cardView.setForeground(wrapWithInsets(this.foregroundDrawable));
    }

    /**
     * If no ripple drawable has been built yet, neither branch acts. This includes
     * RippleSupport.available with rippleDrawable still null, since rippleState is then null too.
     * The color is then picked up when createCheckedLayer builds the ripple from rippleColor.
     */
    public final void updateRippleColor() {
        if (RippleSupport.available && (this.rippleDrawable != null)) {
            ((RippleDrawable) this.rippleDrawable).setColor(this.rippleColor);
        } else if (this.rippleState != null) {
            this.rippleState.a(this.rippleColor);
        }
    }

    public void updateStroke() {
        this.foregroundShape.a(this.strokeWidth, this.strokeColor);
    }

    /**
     * The check compares references, so a different but equal ColorStateList still triggers
     * updateStroke. null is stored as given, and getStrokeColorValue then reports white.
     */
    public void setStrokeColor(ColorStateList strokeColor) {
        if (this.strokeColor == strokeColor) {
            return;
        }

        this.strokeColor = strokeColor;
        updateStroke();
    }

    /**
     * Needs API 21 or later and shapeAppearance.i() to be true. It decides outline clipping in
     * applyClipToView and which padding case applies.
     */
    public final boolean isRoundCornerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.shapeAppearance.i();
    }

    /**
     * With no icon, the list has no states and draws nothing, but layer 2 of checkedLayer still
     * exists so it can be replaced later.
     */
    public final Drawable createCheckedStateDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (checkedIcon != null) {
            stateListDrawable.addState(CHECKED_STATE_SET, checkedIcon);
        }

        return stateListDrawable;
    }

    /**
     * Fallback for platforms without RippleDrawable: a shape shown only while pressed. Each call
     * replaces rippleState, so updateRippleColor recolors only the newest one.
     */
    public final Drawable createPressedStateDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        rippleState = createRippleShape();
        rippleState.a(rippleColor);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, rippleState);
        return stateListDrawable;
    }

    public final Drawable createRippleDrawable() {
        if (RippleSupport.available) {
            // The shape is passed as the mask layer, which keeps the ripple inside the card shape;
            // the content is null.
            return new RippleDrawable(rippleColor, null, createRippleShape());
        }
        return createPressedStateDrawable();
    }

    public final MaterialShapeDrawable createRippleShape() {
        return new MaterialShapeDrawable(shapeAppearance);
    }

    // Re-applies the ripple bounds so the ripple drawable refreshes.
    public void updateIconBounds() {
        if (rippleDrawable == null) {
            return;
        }

        // getBounds returns the drawable's own live Rect. That is why bottom is saved first: after
        // the next call, indentBounds.bottom already reads bottom - 1.
        Rect indentBounds = rippleDrawable.getBounds();

        int bottom = indentBounds.bottom;
        // setBounds does nothing when the bounds are unchanged. Shrinking by one pixel and then
        // restoring forces a real bounds change.
        rippleDrawable.setBounds(indentBounds.left, indentBounds.top, indentBounds.right, bottom - 1);
        rippleDrawable.setBounds(indentBounds.left, indentBounds.top, indentBounds.right, bottom);
    }

    public ColorStateList getCardBackgroundColor() {
        return backgroundDelegate.g();
    }

    public Drawable getCheckedIcon() {
        return checkedIcon;
    }

    public ColorStateList getCheckedIconTint() {
        return checkedIconTint;
    }

    /**
     * Both drawables are built once and cached. Later calls return the same layer, and rippleColor
     * and checkedIcon are read only at creation.
     */
    public final Drawable createCheckedLayer() {
        if (rippleDrawable == null) {
            rippleDrawable = createRippleDrawable();
        }

        if (checkedLayer == null) {
            Drawable checkedStateDrawable = createCheckedStateDrawable();

            checkedLayer =
                    new LayerDrawable(new Drawable[]{rippleDrawable, foregroundShape, checkedStateDrawable});
            checkedLayer.setId(2, Id.mtrl_card_checked_layer_id);
        }
        return checkedLayer;
    }

    public float getCornerRadius() {
        return shapeAppearance.g().getValue();
    }

    /**
     * Applies only with preventCornerOverlap, and only on pre-21 platforms or with compat padding.
     * For a card radius of 16 it returns (1 - 0.7071) * 16, about 4.69.
     */
    public final float getCornerOverlapPadding() {
        if (cardView.getPreventCornerOverlap()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || cardView.getUseCompatPadding())) {
            return (float) ((1 - COS_45_DEG) * cardView.getCardViewRadius());
        }
        return 0;
    }

    public ColorStateList getRippleColor() {
        return rippleColor;
    }

    /**
     * Falls back to white, matching the default that loadAttributes stores.
     */
    public int getStrokeColorValue() {
        return strokeColor == null ? Color.WHITE : strokeColor.getDefaultColor();
    }

    public ColorStateList getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public Rect getContentPadding() {
        return contentPadding;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * Exactly one of needsHorizontalPadding and needsVerticalPadding can be true at a time,
     * because they require opposite results from isRoundCornerSupported.
     */
    public final boolean needsHorizontalPadding() {
        return cardView.getPreventCornerOverlap() && !isRoundCornerSupported();
    }

    public final boolean needsVerticalPadding() {
        return cardView.getPreventCornerOverlap()
                && isRoundCornerSupported()
                && cardView.getUseCompatPadding();
    }

    /**
     * Clickable cards get the cached checkedLayer and others get the bare foregroundShape. The
     * card is only told about the change when the instance differs.
     */
    public void refreshForeground() {
        Drawable prevDrawable = foregroundDrawable;
        foregroundDrawable = cardView.isClickable() ? createCheckedLayer() : foregroundShape;

        if (prevDrawable != foregroundDrawable) {
            setForegroundDrawable(foregroundDrawable);
        }
    }

    public void loadAttributes(TypedArray attrs) {
        strokeColor =
                ColorStateUtils.getColorStateList(
                        cardView.getContext(),
                        attrs,
                        Styleable.MaterialCardView_strokeColor);

        if (strokeColor == null) {
            strokeColor = ColorStateList.valueOf(Color.WHITE);
        }

        // The default of 0 leaves the stroke corners equal to the card corners.
        strokeWidth = attrs.getDimensionPixelSize(Styleable.MaterialCardView_strokeWidth, 0);
        checkable = attrs.getBoolean(Styleable.MaterialCardView_android_checkable, false);
        cardView.setLongClickable(checkable);
        checkedIconTint =
                ColorStateUtils.getColorStateList(
                        cardView.getContext(), attrs, Styleable.MaterialCardView_checkedIconTint);
        // Runs after checkedIconTint is read, so that setCheckedIcon can tint the icon at once.
        setCheckedIcon(ColorStateUtils.getDrawable(cardView.getContext(), attrs, Styleable.MaterialCardView_checkedIcon));

        rippleColor =
                ColorStateUtils.getColorStateList(
                        cardView.getContext(), attrs, Styleable.MaterialCardView_rippleColor);
        if (rippleColor == null) {
            // Without a rippleColor attribute, the theme's colorControlHighlight is used as a
            // single-color list.
            rippleColor = ColorStateList.valueOf(ThemeColors.getColor(cardView, Attr.colorControlHighlight));
        }

        updateShapeSizes();

        ColorStateList foregroundColor =
                ColorStateUtils.getColorStateList(
                        cardView.getContext(),
                        attrs,
                        Styleable.MaterialCardView_cardForegroundColor);
        // With no cardForegroundColor attribute, a color of 0 (fully transparent) is used.
        foregroundShape.a(foregroundColor == null ? ColorStateList.valueOf(0) : foregroundColor);

        updateRippleColor();

        updateCardElevation();
        updateStroke();

        // Unlike updateBackground, this installs the background whatever the checked state.
        cardView.setBackgroundInternal(wrapWithInsets(backgroundDelegate));
        foregroundDrawable = cardView.isClickable() ? createCheckedLayer() : foregroundShape;
        cardView.setForeground(wrapWithInsets(foregroundDrawable));
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setRippleColor(ColorStateList rippleColor) {
        this.rippleColor = rippleColor;
        updateRippleColor();
    }

    public void setCheckedIconTint(ColorStateList checkedIconTint) {
        this.checkedIconTint = checkedIconTint;

        if (checkedIcon != null) {
            DrawableCompat.setTintList(checkedIcon, checkedIconTint);
        }
    }

    /**
     * From API 23 an existing InsetDrawable foreground keeps its insets and only its inner
     * drawable is swapped. Otherwise a new wrapper is built with freshly computed insets.
     */
    public final void setForegroundDrawable(Drawable foregroundDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && cardView.getForeground() instanceof InsetDrawable) {
            ((InsetDrawable) cardView.getForeground()).setDrawable(foregroundDrawable);
        } else {
            cardView.setForeground(wrapWithInsets(foregroundDrawable));
        }
    }

    /**
     * Returns the vertical inset used when wrapping the card drawables.
     */
    public final float getVerticalInset() {
        boolean isNeedToApplyPadding = needsVerticalPadding();
        float boundPadding = isNeedToApplyPadding ? getMaxCornerSize() : 0;
        // With a max elevation of 4 and no corner padding, this gives 6.
        return (cardView.getMaxCardElevation() * 1.5f) + boundPadding;
    }

    /**
     * Returns the horizontal inset used when wrapping the card drawables.
     */
    public final float getHorizontalInset() {
        boolean isNeedToApplyPadding = needsVerticalPadding();
        float boundPadding = isNeedToApplyPadding ? getMaxCornerSize() : 0;
        // With a max elevation of 4 and no corner padding, this gives 4, against 6 for the
        // vertical inset.
        return cardView.getMaxCardElevation() + boundPadding;
    }

    /**
     * Largest corner inset among the four values read from shapeAppearance, each converted by
     * getCornerSize.
     */
    public final float getMaxCornerSize() {
        return Math.max(
                Math.max(
                        getCornerSize(shapeAppearance.g()),
                        getCornerSize(shapeAppearance.h())),
                Math.max(
                        getCornerSize(shapeAppearance.c()),
                        getCornerSize(shapeAppearance.b())));
    }

    /**
     * A rounded value of 16 gives about 4.69, and a cut value of 16 gives 8. Any other type,
     * including null, gives 0.
     */
    public final float getCornerSize(MutableFloat size) {
        if (size instanceof RoundedCorner) {
            return (float) (((1 - COS_45_DEG) * size.getValue()));
        } else if (size instanceof CutCorner) {
            return size.getValue() / 2;
        }
        return 0;
    }

    /**
     * Only stores the flag and triggers no redraw. The next updateBackground reads it.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckedIcon(Drawable checkedIcon) {
        this.checkedIcon = checkedIcon;

        if (checkedIcon != null) {
            // mutate keeps the tint from reaching other users of the same drawable.
            this.checkedIcon = DrawableCompat.i(checkedIcon.mutate());
            DrawableCompat.setTintList(this.checkedIcon, checkedIconTint);
        }

        // Once the layer exists, layer 2 is replaced by a new state list, so a null icon clears
        // the icon. Before that, createCheckedLayer picks up the icon when it builds the layer.
        if (checkedLayer != null) {
            Drawable checkedStateDrawable = createCheckedStateDrawable();
            checkedLayer.setDrawableByLayerId(Id.mtrl_card_checked_layer_id, checkedStateDrawable);
        }
    }

    /**
     * Returns early on the same width. Otherwise shape sizes are recomputed before the stroke is
     * pushed, so both use the new width.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (strokeWidth == this.strokeWidth) {
            return;
        }

        this.strokeWidth = strokeWidth;
        updateShapeSizes();
        updateStroke();
    }

    public void setCardBackgroundColor(ColorStateList color) {
        this.backgroundDelegate.a(color);
    }

    public void setCardPadding(int left, int top, int right, int bottom) {
        contentPadding.set(left, top, right, bottom);
        updateContentPadding();
    }

    /**
     * Requires foregroundDrawable to be set, which loadAttributes does. With a radius of 16 and a
     * stroke of 2, the stroke model gets 14.
     */
    public void setCornerRadius(float radius) {
        shapeAppearance.c(radius);

        this.strokeShapeAppearance.c(radius - this.strokeWidth);

        backgroundDelegate.invalidateSelf();
        foregroundDrawable.invalidateSelf();

        if (needsVerticalPadding() || needsHorizontalPadding()) {
            updateContentPadding();
        }

        // Vertical padding also changes the drawable insets, so the background and foreground must
        // be re-wrapped as well.
        if (needsVerticalPadding()) {
            updateBackground();
        }
    }

    /**
     * The card itself never clips. The content view clips to a RoundOutlineProvider outline only
     * when isRoundCornerSupported, and a null view is ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyClipToView(View content) {
        if (content == null) {
            return;
        }

        cardView.setClipToOutline(false);
        if (isRoundCornerSupported()) {
            content.setClipToOutline(true);
            content.setOutlineProvider(new RoundOutlineProvider(this));
        } else {
            content.setClipToOutline(false);
            content.setOutlineProvider(null);
        }
    }

    /**
     * Insets layer 2 so that an icon of mtrl_card_checked_icon_size sits
     * mtrl_card_checked_icon_margin from the top and end edges. It does nothing unless
     * cardView.e() is true and checkedLayer exists.
     */
    public void updateCheckedIconLayout(int width, int height) {
        if (!cardView.e() || checkedLayer == null) {
            return;
        }

        Resources resources = cardView.getResources();

        int checkedIconMargin =
                resources.getDimensionPixelSize(Dimen.mtrl_card_checked_icon_margin);

        int checkedIconSize = resources.getDimensionPixelSize(Dimen.mtrl_card_checked_icon_size);

        // For example, width 300, margin 8 and size 24 give 268, and height 200 gives 168. In
        // left-to-right layout the insets are then left 268, top 8, right 8 and bottom 168,
        // leaving a 24 by 24 area.
        int start = width - checkedIconMargin - checkedIconSize;
        int end = height - checkedIconMargin - checkedIconSize;

        int leftInset;
        int rightInset;
        // When the reported direction is RTL, the left and right insets swap, putting the icon at
        // the left.
        if (ViewCompat.n(cardView) == View.LAYOUT_DIRECTION_RTL) {
            leftInset = checkedIconMargin;
            rightInset = start;
        } else {
            leftInset = start;
            rightInset = checkedIconMargin;
        }

        checkedLayer.setLayerInset(2, leftInset, checkedIconMargin, rightInset, end);
    }

    /**
     * Each of the four stroke values becomes the card value minus strokeWidth, for example 16 - 2
     * = 14. Values are not clamped, so a stroke wider than a corner gives a negative size.
     */
    public final void updateShapeSizes() {
        strokeShapeAppearance.g().setValue(this.shapeAppearance.g().getValue() - this.strokeWidth);
        strokeShapeAppearance.h().setValue(this.shapeAppearance.h().getValue() - this.strokeWidth);
        strokeShapeAppearance.c().setValue(this.shapeAppearance.c().getValue() - this.strokeWidth);
        strokeShapeAppearance.b().setValue(this.shapeAppearance.b().getValue() - this.strokeWidth);
    }

    /**
     * Insets apply only before API 21 or with compat padding. They are rounded up, so 4.5 becomes
     * 5, and the horizontal value goes on left and right, the vertical one on top and bottom.
     */
    public final Drawable wrapWithInsets(Drawable foreground) {
        int horizontalInset = 0;
        int verticalInset = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || cardView.getUseCompatPadding()) {
            verticalInset = (int) Math.ceil(getVerticalInset());
            horizontalInset = (int) Math.ceil(getHorizontalInset());
        }
        return new InsetDrawableWrapper(
                this, foreground, horizontalInset, verticalInset, horizontalInset, verticalInset);
    }
}
