// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation): the served versions are
// built on the old support design library, which clashes with AndroidX. A bottom bar of tabs
// (icon, title, badge) that selects on tap, asks the listener first, and slides away on hide.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends FrameLayout {
    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private LinearLayout bar;
    private OnTabSelectedListener listener;
    private int currentItem;
    private boolean colored;
    private boolean forceTitlesDisplay;
    private boolean behaviorTranslationEnabled;
    private int defaultBackgroundColor = Color.WHITE;
    private int accentColor;
    private int inactiveColor = 0xFF747474;
    private int notificationBackgroundColor = 0xFFF63D2B;

    public AHBottomNavigation(Context context) {
        super(context);
        init();
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        TypedValue value = new TypedValue();
        accentColor = getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true)
                ? value.data : 0xFF3F51B5;
        bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        setBackgroundColor(defaultBackgroundColor);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);

        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setOnClickListener(v -> select(position, true));

        FrameLayout iconFrame = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(item.getDrawable(getContext()));
        iconFrame.addView(icon, new LayoutParams(dp(24), dp(24), Gravity.CENTER));
        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setVisibility(View.GONE);
        iconFrame.addView(badge, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.END));
        cell.addView(iconFrame, new LinearLayout.LayoutParams(dp(40), dp(28)));

        TextView title = new TextView(getContext());
        title.setText(item.getTitle(getContext()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bar.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        itemViews.add(cell);
        icons.add(icon);
        titles.add(title);
        badges.add(badge);
        refresh();
    }

    private void refresh() {
        int selectedColor = colored ? Color.WHITE : accentColor;
        int otherColor = colored ? 0xB3FFFFFF : inactiveColor;
        setBackgroundColor(colored && currentItem < items.size() ? items.get(currentItem).getColor(getContext()) : defaultBackgroundColor);
        for (int i = 0; i < items.size(); i++) {
            boolean selected = i == currentItem;
            int color = selected ? selectedColor : otherColor;
            icons.get(i).setColorFilter(color);
            titles.get(i).setTextColor(color);
            titles.get(i).setVisibility(forceTitlesDisplay || selected ? View.VISIBLE : View.GONE);
            itemViews.get(i).setSelected(selected);
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setCornerRadius(dp(8));
            badgeBackground.setColor(notificationBackgroundColor);
            badges.get(i).setBackground(badgeBackground);
        }
    }

    private void select(int position, boolean useCallback) {
        boolean wasSelected = position == currentItem;
        if (useCallback && listener != null && !listener.onTabSelected(position, wasSelected)) {
            return;
        }
        currentItem = position;
        refresh();
        if (useCallback && listener != null) {
            listener.afterTabSelected(position, wasSelected);
        }
    }

    public void setBehaviorTranslationEnabled(boolean enabled) {
        // Only the flag is stored and nothing reads it, so in this stub the bar never hides on
        // scroll. In the library, enabling this attaches a scroll behaviour that moves the bar out
        // of view.
        behaviorTranslationEnabled = enabled;
    }

    public void setForceTitlesDisplay(boolean force) {
        forceTitlesDisplay = force;
        refresh();
    }

    public void setColored(boolean colored) {
        this.colored = colored;
        refresh();
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        refresh();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    public void setNotificationBackgroundColorResource(int colorRes) {
        notificationBackgroundColor = ContextCompat.getColor(getContext(), colorRes);
        refresh();
    }

    public View getViewAtPosition(int position) {
        return itemViews.get(position);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position, boolean useCallback) {
        select(position, useCallback);
    }

    /** Shows the text as a badge on the tab; an empty text hides it. Positions without a tab are ignored. */
    public void setNotification(String title, int position) {
        if (position < 0 || position >= badges.size()) {
            return;
        }
        TextView badge = badges.get(position);
        badge.setText(title);
        badge.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void hideBottomNavigation() {
        animate().translationY(getHeight()).setDuration(300);
    }

    public void restoreBottomNavigation() {
        animate().translationY(0).setDuration(300);
    }

    public interface OnTabSelectedListener {
        /** Called on a tap before the tab is selected; returning false keeps the current tab. */
        boolean onTabSelected(int position, boolean wasSelected);

        /** Called after the tapped tab has been selected. */
        void afterTabSelected(int position, boolean wasSelected);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
