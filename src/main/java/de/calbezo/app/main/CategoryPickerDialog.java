/*
 * Shows a multi-choice list of the categories stored under one key, with every category checked
 * except those recorded as disabled, and saves the unchecked set each time a box is toggled.
 * onCreateDialog reads the key from the arguments, has loadCategories fill the parallel name, id
 * and checked collections, and then builds an AlertDialog whose multi-choice items are bound to
 * the checkedStates array. AlertDialog writes each toggle back into that same array, so
 * saveSelection always reads the current choices. OK only asks the host to refresh its page,
 * because saving has already happened.
 */
package de.calbezo.app.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.calbezo.app.R;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.util.DialogHelper;

public class CategoryPickerDialog extends BaseDialogFragment {

    public static final String DATA_KEY = CategoryPickerDialog.class.getSimpleName() + "_datakey";
    /**
     * categoryNames, categoryIds and checkedStates are parallel: index i in each refers to the
     * same category, in the order DealRepository returned them.
     */
    private List<CharSequence> categoryNames = new ArrayList<>();
    private List<Long> categoryIds = new ArrayList<>();
    private String categoryKey;
    /**
     * Starts as an empty array so the field is never null before loadCategories replaces it.
     */
    private boolean[] checkedStates = new boolean[0];

    public static CategoryPickerDialog newInstance(String categoryId) {
        CategoryPickerDialog frag = new CategoryPickerDialog();
        Bundle args = new Bundle();
        // A null or empty key is accepted here; getCategoryKey later maps it to "category".
        args.putString(DATA_KEY, categoryId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public String getAnalyticsName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected int getTitleRes() {
        return R.string.select_category;
    }

    @Override
    protected void onViewCreated(View contentView) {
        //dummy implementation
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // A missing entry becomes "", which getCategoryKey also turns into the "category" key.
            categoryKey = args.getString(DATA_KEY, "");
        }
        // Must run before onConfigureBuilder, which copies the names into an array and binds
        // checkedStates when the list items are set.
        loadCategories();
        setUsesBuilder(true);
        final AlertDialog.Builder builder = DialogHelper.createAlertBuilderWithTitles(getActivity(), getTitleRes(), 0);
        onConfigureBuilder(builder);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * Example: ids [5, 7, 9] with disabled ids [7] give checkedStates [true, false, true]. Every
     * entry starts checked and is cleared only when its id appears in the disabled list.
     */
    private void loadCategories() {
        final List<Category> categoryList = DealRepository.getCategoryList(getCategoryKey());
        for (Category category : categoryList) {
            categoryNames.add(category.getTitle());
            // The category's timestamp serves as its id, both when matching disabled entries and
            // when saving.
            categoryIds.add(category.getTimestamp());

        }
        checkedStates = new boolean[categoryList.size()];
        Arrays.fill(checkedStates, true); // Adds default values in array

        final List<Long> disabledCategories = FilterDao.getDisabledCategories(getCategoryKey());
        if (!disabledCategories.isEmpty()) {
            for (int i = 0; i < categoryIds.size(); i++) {
                if (disabledCategories.contains(categoryIds.get(i))) {
                    checkedStates[i] = false;
                }
            }
        }
    }

    /**
     * Returns the ids whose flag is false, in their original order; for example [5, 7, 9] with
     * [true, false, true] gives [7]. Arrays of different lengths throw instead of being partly
     * matched.
     */
    private List<Long> collectUnchecked(Long[] categories, boolean[] checked) {
        if (categories.length != checked.length) {
            throw new IllegalArgumentException("Arrays 'categories' and 'checked' need to be of same size");
        }
        List<Long> uncheckedCategoryList = new ArrayList<Long>();
        for (int i = 0; i < categories.length; i++) {
            if (!checked[i])
                uncheckedCategoryList.add(categories[i]);
        }
        return uncheckedCategoryList;
    }

    private void saveSelection() {
        // Passes the complete current unchecked list on every call, not just the change from the
        // last toggle.
        FilterDao.saveDisabledCategories(getCategoryKey(), collectUnchecked(categoryIds.toArray(new Long[0]), checkedStates));
    }

    @Override
    protected void onConfigureBuilder(AlertDialog.Builder builder) {
        super.onConfigureBuilder(builder);
        builder.setMultiChoiceItems(categoryNames.toArray(new CharSequence[0]), checkedStates, (dialog, position, isChecked) -> CategoryPickerDialog.this.onCategoryToggled(dialog, position, isChecked))
                .setPositiveButton("OK", (dialog, button) -> CategoryPickerDialog.this.onOkClicked(dialog, button));
    }

    /**
     * Saves on every toggle, so the selection is kept even if the dialog is closed without
     * pressing OK.
     */
    private void onCategoryToggled(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int position, @SuppressWarnings("unused") boolean isChecked) {
        saveSelection();
    }

    private void onOkClicked(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        getHostActivity().onEvent(ActivityEvent.REFRESH_PAGE);
    }

    private String getCategoryKey() {
        // Every FilterDao and DealRepository call goes through here, so a missing or empty
        // argument reads and writes the "category" key.
        return !TextUtils.isEmpty(categoryKey) ? categoryKey : "category";
    }
}
