/*
 * Base fragment whose back and key hooks return false, meaning not handled; subclasses override
 * them.
 */
package com.pellevan.watermarkme;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {
    public boolean onBackPressed() {
        return false;
    }

    public boolean onDispatchKeyEvent(KeyEvent ev) {
        return false;
    }
}
