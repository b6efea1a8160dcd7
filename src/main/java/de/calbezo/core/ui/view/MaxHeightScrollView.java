/*
 * Scroll view whose measured height is capped by a maxHeight attribute read from XML.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import de.calbezo.core.ui.R;

public class MaxHeightScrollView extends ScrollView {

	private int maxHeight;

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		if (attrs != null) {
			final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
			// Defaults to 0 when the attribute is missing; 0 also stays in edit mode, and then the
			// parent's spec is used unchanged.
			maxHeight = attributes.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 0);
			attributes.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST lets short content stay short while keeping within the parent's limit; maxHeight 300
		// px caps at 300 even where 500 is allowed.
		final int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
		// Under an UNSPECIFIED parent the size is ignored and maxHeight alone caps the view; a
		// maxHeight of 0 or less keeps the original spec.
		heightMeasureSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST) : heightMeasureSpec;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
