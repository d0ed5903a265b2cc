// Stand-in for the colour picker library com.flask.colorpicker, which no registry here serves:
// only the members ColorView calls.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
