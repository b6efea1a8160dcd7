/*
 * Restyles the AppCompat search view's inner text field and keeps a reference to it for subclasses
 * and for setting text.
 */
package de.calbezo.core.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import de.calbezo.core.ui.R;
import de.calbezo.core.ui.util.FontManager;

/**
 * An extended version of the SearchView
 */

public class SearchView extends androidx.appcompat.widget.SearchView {

	private SearchAutoComplete autoComplete;

	public SearchView(Context context) {
		super(context);
		setupAutoComplete();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAutoComplete();
	}

	protected void setupAutoComplete() {
		@SuppressLint("PrivateResource") int id = R.id.search_src_text;
		// Looks up the internal text field by its AppCompat ID; the other steps here depend on it
		// being found.
		autoComplete = findViewById(id);

		((View) getAutoComplete().getParent()).setBackgroundResource(0);
		getAutoComplete().setBackgroundResource(androidx.appcompat.R.drawable.abc_textfield_search_material);

		FontManager.applyPrimaryColor(getAutoComplete(), 0);

		// A threshold of 1 lets suggestions appear after a single typed character.
		getAutoComplete().setThreshold(1);
	}

	protected final SearchAutoComplete getAutoComplete() {
		return autoComplete;
	}

	public void setText(String query) {
		autoComplete.setText(query);
		// Moves the cursor to the end of the new text; a null query throws here.
		autoComplete.setSelection(query.length());
	}
}
