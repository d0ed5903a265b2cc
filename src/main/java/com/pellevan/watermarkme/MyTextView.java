/*
 * A TextView that loads its typeface from font files in the app's assets and can widen letter
 * spacing by placing narrow, scaled non-breaking spaces between characters. Each constructor calls
 * createFont, which picks the light face (or thin); setBold switches between the bold and light
 * faces. Font loading is skipped in the layout editor's edit mode. The spacing value is kept in a
 * field and only takes effect when setLetterSpacing is called, which rewrites the current text as
 * a spannable.
 */
package com.pellevan.watermarkme;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
        createFont();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFont();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createFont();
    }

    public void createFont() {
        createFont(false);
    }

    public void createFont(boolean isThin) {
        // Loading an asset font is skipped in edit mode, so layout previews show the default
        // typeface.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), isThin ? "Roboto-Thin.ttf" : "Roboto-Light.ttf");
            setTypeface(tf);
        }
    }

    public void setBold(boolean isBold) {
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), isBold ? "Roboto-Bold.ttf" : "Roboto-Light.ttf");
            setTypeface(tf);
        }
    }

    /**
     * Only used when setLetterSpacing runs; with the default 0.2f each inserted space is scaled to
     * (0.2 + 1) / 10 = 0.12 of its width.
     */
    private float letterSpacing = LetterSpacing.BIGGEST;

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applyLetterSpacing();
    }

    /*
     * Inserts a non-breaking space between characters and scales those spaces
     * to simulate letter spacing.
     */
    private void applyLetterSpacing() {
        String text = getText().toString();
        if (text == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // For "abc" the builder becomes "a", NBSP, "b", NBSP, "c", length 5; no space follows the
        // last character.
        for (int i=0; i<text.length(); i++) {
            builder.append(""+text.charAt(i));
            if(i+1 < text.length()){
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if(builder.toString().length() > 1) {
            // The inserted spaces always sit at odd indices (1 and 3 for "abc"), so stepping by 2
            // from 1 reaches only the spaces.
            for(int i = 1; i<builder.toString().length(); i+=2){
                // The scale factor is (spacing + 1) / 10, so NORMAL gives 0.1 and BIGGEST 0.12 of
                // a normal space width.
                finalText.setSpan(new ScaleXSpan((letterSpacing+1)/10), i, i+1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The spaced text replaces the view's text, so getText afterwards returns it with the
        // spaces included, and a later call spaces that text again.
        super.setText(finalText, BufferType.SPANNABLE);
    }

    /* Specific letter spacing values */
    public class LetterSpacing {
        /**
         * Normal letter spacing
         */
        public final static float NORMAL = 0f;
        /**
         * Normal letter spacing big
         */
        public final static float NORMALBIG = 0.025f;
        /**
         * Big letter spacing
         */
        public final static float BIG = 0.05f;
        /**
         * Biggest letter spacing
         */
        public final static float BIGGEST = 0.2f;
    }
}
