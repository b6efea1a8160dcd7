// Stand-in for ColorPicker of the material colour picker dialog library
// (com.pes.androidmaterialcolorpickerdialog): no registry serves it. A dialog with a colour preview,
// one slider each for red, green and blue, and an OK button that hands the colour to the callback.
package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog whose onCreate builds a preview strip and three sliders, each ranging 0 to 255 and
 * starting at the constructor's red, green and blue. Moving a slider changes that channel and
 * repaints the preview. OK hands the combined colour to the callback, if one is set.
 */
public class ColorPicker extends Dialog implements SeekBar.OnSeekBarChangeListener {
    private final int[] rgb;
    private final SeekBar[] bars = new SeekBar[3];
    private View preview;
    private ColorPickerCallback callback;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        rgb = new int[]{red, green, blue};
    }

    public void setCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }

    public int getColor() {
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        preview = new View(getContext());
        content.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 5));
        int[] tints = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(getContext());
            bars[i].setMax(255);
            bars[i].setProgress(rgb[i]);
            bars[i].getProgressDrawable().setTint(tints[i]);
            bars[i].setOnSeekBarChangeListener(this);
            content.addView(bars[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (callback != null) {
                callback.onColorChosen(getColor());
            }
        });
        content.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (int i = 0; i < 3; i++) {
            if (bars[i] == seekBar) {
                rgb[i] = progress;
            }
        }
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
