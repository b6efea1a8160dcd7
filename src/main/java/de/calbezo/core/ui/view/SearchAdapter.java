/*
 * Adapter for a suggestion dropdown: the caller supplies an already filtered list and the query,
 * getView bolds the first case-insensitive occurrence of the trimmed query in each title, and
 * getFilter returns a filter that changes nothing, only notifying the view and turning a picked
 * category back into its title.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import de.calbezo.core.api.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for a search field: categories whose title contains the query, with the matched
 * part in bold. The list is filtered by the caller, so the adapter's own filter keeps every item.
 */
public class SearchAdapter extends ArrayAdapter<Category> {

    /**
     * Null when built with the context-only constructor, in which case no text is bolded.
     */
    private final String query;

    public SearchAdapter(Context context) {
        this(context, null, new ArrayList<Category>());
    }

    public SearchAdapter(Context context, String query, List<Category> items) {
        super(context, android.R.layout.simple_dropdown_item_1line, items);
        this.query = query;
    }

    /**
     * Case-insensitive substring match; a null title never matches.
     */
    public static boolean matches(String title, String query) {
        // The query is trimmed but the title is not; a null query also never matches.
        return title != null && query != null
                && title.toLowerCase(Locale.getDefault()).contains(query.trim().toLowerCase(Locale.getDefault()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Category item = getItem(position);
        // A missing item or title shows as an empty row.
        String title = item != null && item.getTitle() != null ? item.getTitle() : "";
        SpannableString text = new SpannableString(title);
        if (query != null && !query.trim().isEmpty()) {
            int start = title.toLowerCase(Locale.getDefault()).indexOf(query.trim().toLowerCase(Locale.getDefault()));
            if (start >= 0) {
                // The span length uses the trimmed query, matching the text searched for: query "
                // sho " in "Shoes" bolds characters 0 to 3.
                text.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(text);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Reports the current count without touching the items, so typing never removes
                // entries the caller has set.
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The field then shows the chosen category's title rather than the object's
                // toString.
                return resultValue instanceof Category ? ((Category) resultValue).getTitle() : super.convertResultToString(resultValue);
            }
        };
    }
}
