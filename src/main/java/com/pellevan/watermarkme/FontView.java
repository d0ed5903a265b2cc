/*
 * A grid that previews each bundled font by drawing the sample "Abc" in it. FONT holds asset file
 * names and FONT_NAME holds display labels in the same order, both with 40 entries, so a grid
 * position indexes either array. Every constructor calls init, so the adapter is attached whether
 * the view comes from a layout or from code. The adapter loads the typeface for a cell each time
 * that cell is bound.
 */
package com.pellevan.watermarkme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FontView extends GridView {

    /**
     * Asset paths passed to Typeface.createFromAsset. The grid position of a cell is its index
     * here.
     */
    public static final String FONT[] = {
            "AlexBrush-Regular.ttf",
            "AmaticSC-Regular.ttf",
            "Archistico_Bold.ttf",
            "Blackout-Midnight.ttf",
            "BLACKJAR.TTF",
            "BOYCOTT_.TTF",
            "CaviarDreams.ttf",
            "CuteLove.ttf",
            "DrSugiyama-Regular.ttf",
            "ElsieSwashCaps-Regular.ttf",
            "goudy_bookletter_1911.ttf",
            "GrandHotel-Regular.ttf",
            "JacquesFrancoisShadow-Regular.ttf",
            "JennaSue.ttf",
            "LeagueGothic-Regular.ttf",
            "LeckerliOne-Regular.ttf",
            "Limelight-Regular.ttf",
            "Lobster 1.4.ttf",
            "Mathlete-Bulky.ttf",
            "mathilde.ttf",
            "Monoton-Regular.ttf",
            "NewRocker-Regular.ttf",
            "OpenSans-Regular.ttf",
            "ostrich-regular.ttf",
            "Pacifico.ttf",
            "Parisienne-Regular.ttf",
            "PermanentMarker.ttf",
            "PixieFont.ttf",
            "PUSAB___.TTF",
            "Quicksand-Regular.ttf",
            "Roboto-Regular.ttf",
            "RockSalt.ttf",
            "SEASRN__.ttf",
            "Sofia-Regular.ttf",
            "SonsieOne-Regular.ttf",
            "SpecialElite.ttf",
            "spilt-ink.ttf",
            "Sprinklescolors.ttf",
            "TrajanProRegular.ttf",
            "Zambajoun.ttf"
    };

    /**
     * Labels that pair index for index with FONT, so any font added or removed must change both
     * arrays at the same position.
     */
    public static final String FONT_NAME[] = {
            "Alex Brush",
            "Amatic",
            "Archistico",
            "Blackout",
            "BlackJar",
            "Boycott",
            "Caviar Dreams",
            "Cute Love",
            "DrSugiyama",
            "Elsie",
            "Goudy",
            "Grand Hotel",
            "JacquesFrancois",
            "Jenna Sue",
            "League Gothic",
            "Leckerli One",
            "Lime",
            "Lobster",
            "Mathlete Bulky",
            "Mathilde",
            "Monoton",
            "New Rocker",
            "Open Sans",
            "Ostrich",
            "Pacifico",
            "Parisienne",
            "Permanent Marker",
            "Pixie",
            "Pusab",
            "Quicksand",
            "Roboto",
            "RockSalt",
            "Seaside",
            "Sofia",
            "Sonsie One",
            "Elite",
            "Spilt Ink",
            "Sprinkles Colors",
            "Trajan Pro",
            "Zambajoun"
    };


    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FontView(Context context) {
        super(context);
        init();
    }

    private void init() {
        FontAdapter adapter = new FontAdapter(getContext());
        setAdapter(adapter);
    }


    /**
     * Serves one cell per FONT entry and uses the position itself as the identity of a font.
     */
    class FontAdapter extends BaseAdapter {
        private Context mContext;

        public FontAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return FONT.length;
        }

        /**
         * No item object is provided; getItemId returns the position, and that is what identifies
         * a font.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view;
            // A new cell is inflated only when the grid offers no recycled view to reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = (LinearLayout) inflater.inflate(R.layout.item_font, null);

            } else {
                view = (LinearLayout) convertView;
            }
            TextView textView = view.findViewById(R.id.item);

            // The typeface is created again on every bind. If the asset is missing or fails to
            // load, the error is logged and the TextView keeps whatever typeface it already had.
            Typeface face = null;
            try {
                face = Typeface.createFromAsset(mContext.getAssets(), FONT[position]);

            } catch (Exception e) {
                Log.d("PelleVan", e.getMessage());
            }
            if (face != null)
                textView.setTypeface(face);
            // The same sample, size, line count, colour and centring are used in every cell, so
            // cells differ only by font. setTextSize with a plain float is in scaled pixels.
            textView.setText("Abc");
            textView.setTextSize(96);
            textView.setLines(1);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);

            return view;
        }
    }
}
