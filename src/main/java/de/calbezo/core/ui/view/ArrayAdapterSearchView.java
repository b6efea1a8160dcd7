/*
 * Makes the search view suggest from an ArrayAdapter by attaching the adapter and item-click
 * listener directly to its inner autocomplete field, while the cursor-based suggestions adapter is
 * refused.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.cursoradapter.widget.CursorAdapter;

public class ArrayAdapterSearchView extends SearchView {

    public ArrayAdapterSearchView(Context context) {
        super(context);
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    /**
     * Relies on the inner field, which the SearchView constructor looks up, so this works only
     * after construction.
     */
    public final void setAdapter(ArrayAdapter<?> adapter) {
        getAutoComplete().setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getAutoComplete().setOnItemClickListener(listener);
    }

    @Override
    public final void setSuggestionsAdapter(CursorAdapter adapter) {
        // Always make sure the normal SearchView adapter doesn't get set!
    }
}
