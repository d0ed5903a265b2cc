/*
 * Lets the user edit a text string in its own screen, with popup menus that insert placeholder
 * tokens or earlier entries at the cursor. newInstance stores the starting text, and onViewCreated
 * fills the field, wires the buttons, opens the soft keyboard on focus and loads the saved history
 * list. The done button passes the text to the registered listener, moves it to the front of the
 * history and saves it, hides the keyboard, then pops the back stack after a short delay. The
 * popup and done handlers read mHistory, which is set at the end of onViewCreated.
 */
package com.pellevan.watermarkme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import java.util.ArrayList;

public class EditFragment extends Fragment {
    /**
     * Starting text only. newInstance maps null to "" so it is never null, and getText returns
     * this value rather than what the user typed.
     */
    private String mText = "";
    private OnTextEditedListener mOnTextEditedListener;
    /**
     * Earlier entries with the most recent first. It is loaded in onViewCreated, rewritten by the
     * done button and listed by the history popup.
     */
    private ArrayList<String> mHistory;

    public static EditFragment newInstance(String text) {
        EditFragment fragment = new EditFragment();
        fragment.mText = text == null ? "" : text;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        final EditText text = view.findViewById(R.id.editText);
        text.setText(mText);
        // With no starting text a prompt is shown instead. Select-all-on-focus makes the first
        // keystroke replace the prompt.
        if (mText.isEmpty()) {
            text.setText("Double tap \n to enter your text");
            text.setSelectAllOnFocus(true);
        }
        // Setting any click listener makes the root view clickable, so taps on empty space are
        // consumed here and do not reach views behind this fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        view.findViewById(R.id.btnPlaceHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditFragment.this.showPopupMenu(view.findViewById(R.id.btnPlaceHolder), getActivity());
            }
        });
        view.findViewById(R.id.btnHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditFragment.this.showHistoryPopupMenu(view.findViewById(R.id.btnHistory), getActivity());
            }
        });

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText text = getView().findViewById(R.id.editText);
                {
                    if (mOnTextEditedListener != null) {
                        mOnTextEditedListener.OnTextEdited(text.getText().toString());
                    }

                    // Removing first keeps entries unique: with history [b, a] and text "a", the
                    // list becomes [b] and then [a, b].
                    mHistory.remove(text.getText().toString());
                    mHistory.add(0, text.getText().toString());
                    SettingsHelper.saveHistory(mHistory, getContext());
                }

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                // The pop is deferred by 100 ms on a Handler for the current thread. The null
                // check covers the fragment having been detached before it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            getActivity().getSupportFragmentManager().popBackStack();
                    }
                }, 100);
            }
        });

        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is true on gaining focus; both calls are made to get the keyboard open.
                if (b) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // The focus listener is registered first so that this request opens the keyboard when the
        // screen appears.
        text.requestFocus();

        mHistory = SettingsHelper.loadHistory(getContext());
    }

    public void setOnTextEditedListener(OnTextEditedListener onTextEditedListener) {
        mOnTextEditedListener = onTextEditedListener;
    }

    public String getText() {
        return mText;
    }

    /**
     * Inflates the placeholder menu; the chosen item's title is cut down to its token and written
     * over the current selection.
     */
    private void showPopupMenu(View v, final Activity activity) {
        final EditText textView = getView().findViewById(R.id.editText);

        PopupMenu popup = new PopupMenu(activity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.placeholder_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String text = item.getTitle().toString();
                // keep only the placeholder token up to its closing %
                int cutOff = text.indexOf("%", 1);
                // Searching from index 1 skips the leading %. For a title "%date% Today", cutOff
                // is 5 and the text becomes "%date%". With no second %, cutOff is -1 and the whole
                // title is kept.
                if (cutOff > 0) {
                    text = text.substring(0, cutOff + 1);
                }
                // The selection ends are -1 when there is no selection, so they are clamped to 0.
                // Start can exceed end after a backwards selection, so min and max order them.
                // Equal ends insert at the cursor; otherwise the selected range is replaced.
                int start = Math.max(textView.getSelectionStart(), 0);
                int end = Math.max(textView.getSelectionEnd(), 0);
                textView.getText().replace(Math.min(start, end), Math.max(start, end),
                        text, 0, text.length());

                return false;
            }
        });
        popup.show();
    }

    /**
     * Builds one menu item per history entry in list order, so the most recent comes first; an
     * empty history gives an empty menu.
     */
    private void showHistoryPopupMenu(View v, final Activity activity) {
        final EditText textView = getView().findViewById(R.id.editText);
        PopupMenu menu = new PopupMenu(activity, v);

        for (int i = 0; i < mHistory.size(); i++) {
            menu.getMenu().add(mHistory.get(i));
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String text = item.getTitle().toString();

                // Same insertion rule as the placeholder menu: the entry replaces the ordered
                // selection range, or goes in at the cursor.
                int start = Math.max(textView.getSelectionStart(), 0);
                int end = Math.max(textView.getSelectionEnd(), 0);
                textView.getText().replace(Math.min(start, end), Math.max(start, end),
                        text, 0, text.length());

                return false;
            }
        });
        menu.show();
    }

    /**
     * Receives the final text when the done button is pressed.
     */
    public interface OnTextEditedListener {
        void OnTextEdited(String text);
    }
}
