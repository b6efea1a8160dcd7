/*
 * Holds app-wide font asset paths set by init and applies them to text views, dialog buttons and
 * preference rows, loading a Typeface from assets on each call. init also replaces static platform
 * Typeface fields by reflection so default text uses the regular and bold fonts. It reads an
 * optional CSS asset, wrapped in a style tag, for getCustomCss. When a path is null, the apply
 * methods leave the typeface alone and, on older API levels, fall back to system bold or theme
 * colors.
 */
package de.calbezo.core.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.R;

import java.io.IOException;
import java.lang.reflect.Field;

public final class FontManager {

    /**
     * These fields hold asset paths, not Typeface objects; null turns off the matching feature.
     */
    private static String primaryFont;
    private static String regularFont;
    private static String italicFont;
    private static String boldFont;
    private static String boldItalicFont;
    private static String buttonFont;
    private static String titleFont;
    private static String summaryFont;
    private static String accentSummaryFont;
    /**
     * Full style block, or null when no preview asset was given or reading it failed.
     */
    private static String customCss;

    public static void init(Context context,
                            String primary,
                            String regular,
                            String italic,
                            String bold,
                            String boldItalic,
                            String button,
                            String title,
                            String summary,
                            String accentSummary,
                            String stylePreview) {
        primaryFont = primary;
        regularFont = regular;
        italicFont = italic;
        boldFont = bold;
        boldItalicFont = boldItalic;
        buttonFont = button;
        titleFont = title;
        summaryFont = summary;
        accentSummaryFont = accentSummary;
        // On IOException, customCss keeps whatever value it had before.
        if (stylePreview != null) {
            try {
                customCss = "<style type=\"text/css\">\n" +
                        AppUtils.readStream(context.getAssets().open(stylePreview)) +
                        "\n</style>";
            } catch (IOException e) {
                AppLog.logException(e);
            }
        }

        // SERIF and DEFAULT get the regular font, and SANS_SERIF and DEFAULT_BOLD the bold one. A
        // failed write is logged and leaves that field unchanged.
        if (regular != null) {
            overrideSystemFont("SERIF", regular, context);
            overrideSystemFont("DEFAULT", regular, context);
        }
        if (bold != null) {
            overrideSystemFont("SANS_SERIF", bold, context);
            overrideSystemFont("DEFAULT_BOLD", bold, context);
        }
    }

    /**
     * Creates a new Typeface on every call without caching; a null context gives null.
     */
    public static Typeface loadTypeface(String asset, Context context) {
        return context != null ? Typeface.createFromAsset(context.getAssets(), asset) : null;
    }

    /**
     * Picks the path for the view's current style, for example BOLD selects boldFont. With no
     * typeface, or with a null path for that style, it falls back to regularFont. If that is null
     * too, the view is left as it is.
     */
    public static void applyFont(TextView textView) {
        if (textView == null) return;
        String path = null;
        if (textView.getTypeface() != null) {
            switch (textView.getTypeface().getStyle()) {
                case Typeface.NORMAL:
                    path = regularFont;
                    break;
                case Typeface.BOLD:
                    path = boldFont;
                    break;
                case Typeface.ITALIC:
                    path = italicFont;
                    break;
                case Typeface.BOLD_ITALIC:
                    path = boldItalicFont;
                    break;
            }
        }

        if (path == null) path = regularFont;
        if (path != null) {
            textView.setTypeface(loadTypeface(path, textView.getContext()));
        }
    }

    /**
     * The typeface is read before applyTextAppearance runs, so the original weight decides the
     * font. With buttonFont set, bold or italic text still gets the bold, italic or bold-italic
     * font, and only plain text gets buttonFont. Without buttonFont, only pre-Lollipop devices get
     * system bold.
     */
    public static void applyFontStyle(TextView textView, boolean asButton) {
        if (textView == null) return;
        Typeface type = textView.getTypeface();

        if (asButton) {
            applyTextAppearance(textView);
        }

        String path;
        if (buttonFont != null) {
            if (type != null && type.isBold() && type.isItalic()) {
                path = boldItalicFont;
            } else if (type != null && type.isBold()) {
                path = boldFont;
            } else if (type != null && type.isItalic()) {
                path = italicFont;
            } else {
                path = buttonFont;
            }

            if (path != null) {
                textView.setTypeface(loadTypeface(path, textView.getContext()));
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                textView.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    /**
     * Does the same as applyAlertDialogFonts, but for the AndroidX dialog type.
     */
    public static void applyDialogFonts(androidx.appcompat.app.AlertDialog dialog) {
        if (dialog != null) {
            applyFont((TextView) dialog.findViewById(android.R.id.message));
            applyButtonFont(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            applyButtonFont(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
            applyButtonFont(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        }
    }

    public static void applyAlertDialogFonts(AlertDialog dialog) {
        if (dialog != null) {
            applyFont((TextView) dialog.findViewById(android.R.id.message));
            applyButtonFont(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            applyButtonFont(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
            applyButtonFont(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        }
    }

    /**
     * A custom buttonFont comes with black text. Otherwise buttons use the accent color and are
     * bolded on pre-Lollipop devices.
     */
    private static void applyButtonFont(Button button) {
        if (button == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            applyTextAppearance(button);
        }
        if (buttonFont != null) {
            button.setTextColor(Color.BLACK);
            button.setTypeface(loadTypeface(buttonFont, button.getContext()));
        } else {
            button.setTextColor(AppInfo.getColor(R.color.accent));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                button.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    /**
     * Expects the view to contain both android.R.id.title and android.R.id.summary. Sizes are read
     * before any change so the final scaling starts from the original values.
     */
    public static void applyPreferenceFont(View view, boolean canUseAccent) {
        if (view == null) return;

        TextView title = view.findViewById(android.R.id.title);
        TextView summary = view.findViewById(android.R.id.summary);
        float originalTitleSize = title.getTextSize();
        float originalSummarySize = summary.getTextSize();

        if (titleFont != null) {
            // A custom title font also uppercases the title and applies the title color.
            title.setText(title.getText().toString().toUpperCase());
            title.setTextColor(AppInfo.getColor(R.color.title));
            title.setTypeface(loadTypeface(titleFont, title.getContext()));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            title.setTextColor(Color.BLACK);
        }
        title.setSingleLine(false);

        // The accent summary style wins when allowed. Otherwise summaryFont is applied alone,
        // without uppercase or a color change.
        if (canUseAccent && accentSummaryFont != null) {
            summary.setText(summary.getText().toString().toUpperCase());
            summary.setTextColor(AppInfo.getColor(R.color.accent));
            summary.setTypeface(loadTypeface(accentSummaryFont, summary.getContext()));
        } else if (summaryFont != null) {
            summary.setTypeface(loadTypeface(summaryFont, summary.getContext()));
        }

        // Either custom summary font adds 4 dp to the existing top padding rather than setting it;
        // at density 2.0 that is 8 px.
        if (summaryFont != null || accentSummaryFont != null) {
            DisplayMetrics displayMetrics = AppInfo.getResources().getDisplayMetrics();
            int margin = (int) (displayMetrics.density * 4f);
            summary.setPadding(summary.getPaddingLeft(),
                    summary.getPaddingTop() + margin,
                    summary.getPaddingRight(),
                    summary.getPaddingBottom());
        }

        // Pre-Lollipop rows get 8 dp of extra start padding. Above Jelly Bean the relative setters
        // are used, so right-to-left layouts pad the correct side.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DisplayMetrics displayMetrics = AppInfo.getResources().getDisplayMetrics();
            int paddingInDp = (int) (displayMetrics.density * 8f);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                title.setPaddingRelative(title.getPaddingStart() + paddingInDp,
                        title.getPaddingTop(),
                        title.getPaddingEnd(),
                        title.getPaddingBottom());
                summary.setPaddingRelative(summary.getPaddingStart() + paddingInDp,
                        summary.getPaddingTop(),
                        summary.getPaddingEnd(),
                        summary.getPaddingBottom());
            } else {
                title.setPadding(title.getPaddingLeft() + paddingInDp,
                        title.getPaddingTop(),
                        title.getPaddingRight(),
                        title.getPaddingBottom());
                summary.setPadding(summary.getPaddingLeft() + paddingInDp,
                        summary.getPaddingTop(),
                        summary.getPaddingRight(),
                        summary.getPaddingBottom());
            }
        }

        // Example: a 42 px title with UI scale 1.2 becomes 50.4 px; the summary uses the adjusted
        // scale instead.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTitleSize * Prefs.getUiScale());
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSummarySize * Prefs.getAdjustedScale());
    }

    /**
     * Returns an empty string instead of null, so the result can be concatenated directly.
     */
    public static String getCustomCss() {
        return customCss == null ? "" : customCss;
    }

    /**
     * Does nothing unless primaryFont is set; an accent id of 0 or below keeps the current color.
     */
    public static void applyPrimaryColor(TextView textView, int accent) {
        if (primaryFont != null) {
            if (accent > 0) {
                textView.setTextColor(AppInfo.getColor(accent));
            }
            textView.setTypeface(loadTypeface(primaryFont, textView.getContext()));
        }
    }

    private static void applyTextAppearance(TextView textView) {
        // Apply the theme's button text appearance while keeping the current text colors.
        TypedValue styleId = new TypedValue();
        // If the theme has no textAppearanceButton, the view is left untouched.
        if (textView.getContext().getTheme()
                .resolveAttribute(android.R.attr.textAppearanceButton, styleId, true)) {
            ColorStateList colors = textView.getTextColors();
            androidx.core.widget.TextViewCompat.setTextAppearance(textView, styleId.resourceId);
            textView.setTextColor(colors);
        }
    }

    /**
     * Overwrites a static Typeface field by name, so later text using that system typeface draws
     * with the asset font. Any failure, such as a missing field, is logged and ignored.
     */
    private static void overrideSystemFont(String field, String file, Context context) {
        try {
            Field systemField = Typeface.class.getDeclaredField(field);
            systemField.setAccessible(true);
            systemField.set(null, FontManager.loadTypeface(file, context));
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
