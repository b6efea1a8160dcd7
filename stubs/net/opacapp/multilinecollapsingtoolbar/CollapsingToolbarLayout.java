// Stand-in for CollapsingToolbarLayout of the multi-line collapsing toolbar
// (net.opacapp:multiline-collapsingtoolbar): no registry serves it. Material's layout draws the
// collapsed one-line title; this subclass draws the expanded title over up to maxLines lines and
// fades it out while the app bar collapses.
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Makes Material's own expanded title transparent and draws a multi-line layout from
 * CollapsingTextHelper in its place. The layout sits at the start and bottom expanded-title
 * margins, and its alpha falls as the parent AppBarLayout scrolls. setExpandedTitleColor only
 * stores the colour, so the hidden title stays transparent.
 */
public class CollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {
    private CollapsingTextHelper mCollapsingTextHelper;
    private int expandedColor;
    private int verticalOffset;
    private final AppBarLayout.OnOffsetChangedListener offsetListener = (appBarLayout, offset) -> {
        verticalOffset = offset;
        invalidate();
    };

    public CollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCollapsingTextHelper = new CollapsingTextHelper();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapsingToolbarLayout, defStyleAttr,
                R.style.Widget_Design_CollapsingToolbar);
        int appearance = a.getResourceId(R.styleable.CollapsingToolbarLayout_expandedTitleTextAppearance,
                R.style.TextAppearance_Design_CollapsingToolbar_Expanded);
        a.recycle();
        TypedArray t = context.obtainStyledAttributes(appearance, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        mCollapsingTextHelper.mTextPaint.setTextSize(t.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics())));
        expandedColor = t.getColor(1, Color.WHITE);
        t.recycle();
        super.setExpandedTitleColor(Color.TRANSPARENT);
    }

    public void setMaxLines(int maxLines) {
        mCollapsingTextHelper.mMaxLines = maxLines;
        refreshTitle();
    }

    public int getMaxLines() {
        return mCollapsingTextHelper.mMaxLines;
    }

    public void setLineSpacingMultiplier(float multiplier) {
        mCollapsingTextHelper.mLineSpacingMultiplier = multiplier;
        refreshTitle();
    }

    public float getLineSpacingMultiplier() {
        return mCollapsingTextHelper.mLineSpacingMultiplier;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mCollapsingTextHelper != null) {
            refreshTitle();
        }
    }

    @Override
    public void setExpandedTitleColor(int color) {
        expandedColor = color;
        invalidate();
    }

    private void refreshTitle() {
        mCollapsingTextHelper.reset();
        updateTextLayout();
        invalidate();
    }

    private void updateTextLayout() {
        mCollapsingTextHelper.mTextPaint.setTypeface(getExpandedTitleTypeface());
        mCollapsingTextHelper.update(isTitleEnabled() ? getTitle() : null,
                getWidth() - getExpandedTitleMarginStart() - getExpandedTitleMarginEnd());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTextLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof AppBarLayout) {
            ((AppBarLayout) getParent()).addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getParent() instanceof AppBarLayout) {
            ((AppBarLayout) getParent()).removeOnOffsetChangedListener(offsetListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        updateTextLayout();
        if (mCollapsingTextHelper.mTextLayout == null) {
            return;
        }
        int range = getHeight() - getMinimumHeight();
        // collapsed is the scrolled share of the height above the minimum height. For example,
        // with height 300, minimum 100 and offset -50, it is 50/200 = 0.25, so an alpha of 255
        // becomes 191. At offset -200 or beyond it reaches 1, and nothing is drawn.
        float collapsed = range > 0 ? Math.min(1f, -verticalOffset / (float) range) : 0f;
        if (collapsed >= 1f) {
            return;
        }
        mCollapsingTextHelper.mTextPaint.setColor(expandedColor);
        mCollapsingTextHelper.mTextPaint.setAlpha(Math.round(Color.alpha(expandedColor) * (1f - collapsed)));
        canvas.save();
        canvas.translate(getExpandedTitleMarginStart(),
                getHeight() - getExpandedTitleMarginBottom() - mCollapsingTextHelper.mTextLayout.getHeight());
        mCollapsingTextHelper.mTextLayout.draw(canvas);
        canvas.restore();
    }
}
