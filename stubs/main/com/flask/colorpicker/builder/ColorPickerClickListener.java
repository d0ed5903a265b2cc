// Stand-in for the colour picker library com.flask.colorpicker, which no registry here serves:
// only the members ColorView calls.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
