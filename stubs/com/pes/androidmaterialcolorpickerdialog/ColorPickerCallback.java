// Stand-in for ColorPickerCallback of the material colour picker dialog library
// (com.pes.androidmaterialcolorpickerdialog): no registry serves it.
package com.pes.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback {
    void onColorChosen(int color);
}
