/*
 * Shows a full-screen, focusable popup for editing one string. open inflates the layout, shows it
 * at the origin, preloads the text and brings up the keyboard. The done button passes the text to
 * the listener and closes the popup. A tap on the bare background closes it without reporting. A
 * placeholder button opens a popup menu after a short delay. Every close path hides the keyboard.
 */
package com.pellevan.watermarkme;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.PopupMenu;

public class DialogEditText
{
    /**
     * Any IllegalArgumentException thrown by dismiss is swallowed, so callers can close without
     * checking the popup's state first.
     */
    static public void close(PopupWindow popupWindow)
    {
        try
        {
            popupWindow.dismiss();
        }
        catch ( IllegalArgumentException e )
        {
        }
    }

    static public PopupWindow open(final Activity activity, String text, final OnTextEditedListener listener)
    {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View popupView = layoutInflater.inflate(R.layout.dialog_edit_text, null, false);

        // Sized to the full display width and height; the final true makes the popup focusable so
        // the EditText can take input.
        final PopupWindow popupWindow = new PopupWindow(popupView, activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels, true);
        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Covers dismissal from any path, including back, by resetting the host window's
        // soft-input mode to hidden.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                activity.getWindow().setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // The root view fills the screen, so a tap that no child consumes closes the popup without
        // calling the listener.
        popupView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                activity.getWindow().setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                close(popupWindow);
            }
        });

        final EditText editText = popupView.findViewById(R.id.editText);
        popupView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The listener is optional; when present it receives the text before the popup
                // closes.
                if ( listener != null ) listener.textEdited(editText.getText().toString());
                activity.getWindow().setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                close(popupWindow);
            }
        });

        // text must not be null, since equals is called on it; an empty string is replaced by a
        // default phrase.
        editText.setText(text.equals("") ? "Some Text!" : text);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // On gaining focus the keyboard is toggled and then shown for the edit field.
                if ( hasFocus )
                {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0 );
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Focus is requested after the focus listener is installed, so gaining focus here runs
        // that listener.
        editText.requestFocus();

        popupView.findViewById(R.id.btnPlaceHolder).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu is anchored to the popup's content view and shown 100 ms later, through
                // a Handler bound to the current thread's looper.
                final View anchor = popupWindow.getContentView();
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        showPopupMenu(anchor, activity);
                    }
                }, 100L);
            }
        });

        return popupWindow;
    }

    private static void showPopupMenu(View view, Activity activity)
    {
        PopupMenu popup = new PopupMenu(activity, view);

        popup.getMenuInflater().inflate(R.menu.placeholder_menu, popup.getMenu());

        popup.show();
    }

    /**
     * Receives the final text when the done button is pressed.
     */
    public static interface OnTextEditedListener
    {
        public void textEdited(String text);
    }

}
