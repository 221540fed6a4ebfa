/*
 * Color-change listener that passes each color it receives straight on to the held SVColorPicker,
 * so that picker shows whatever color the source reports.
 */
package com.norvenia.photolab.activities;

import com.norvenia.photolab.controls.colorpicker.BaseColorPicker;
import com.norvenia.photolab.controls.colorpicker.SVColorPicker;

class PickerColorListener implements BaseColorPicker.OnColorChangedListener {

    final StickersActivity activity;
    final SVColorPicker colorPicker;

    PickerColorListener(StickersActivity activity, SVColorPicker colorPicker) {
        this.activity = activity;
        this.colorPicker = colorPicker;
    }

    @Override
    public void onColorChanged(int color) {
        colorPicker.setColor(color);
    }
}
