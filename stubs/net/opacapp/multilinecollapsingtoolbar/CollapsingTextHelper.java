// Stand-in for CollapsingTextHelper of the multi-line collapsing toolbar
// (net.opacapp:multiline-collapsingtoolbar): no registry serves it. Lays out the expanded title
// over several lines; the app reads mTextLayout by reflection to measure the title.
package net.opacapp.multilinecollapsingtoolbar;

import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

final class CollapsingTextHelper {
    final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    StaticLayout mTextLayout;
    int mMaxLines = 3;
    float mLineSpacingMultiplier = 1f;
    private CharSequence text;
    private int width;

    void update(CharSequence newText, int newWidth) {
        if (mTextLayout != null && TextUtils.equals(text, newText) && width == newWidth) {
            return;
        }
        text = newText;
        width = newWidth;
        if (TextUtils.isEmpty(newText) || newWidth <= 0) {
            mTextLayout = null;
        } else if (Build.VERSION.SDK_INT >= 23) {
            mTextLayout = StaticLayout.Builder.obtain(newText, 0, newText.length(), mTextPaint, newWidth)
                    .setMaxLines(mMaxLines)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setLineSpacing(0, mLineSpacingMultiplier)
                    .build();
        } else {
            mTextLayout = new StaticLayout(newText, mTextPaint, newWidth, Layout.Alignment.ALIGN_NORMAL,
                    mLineSpacingMultiplier, 0, false);
        }
    }

    void reset() {
        mTextLayout = null;
    }
}
