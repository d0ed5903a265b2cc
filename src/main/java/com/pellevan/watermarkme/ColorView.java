/*
 * A grid of color swatches that reports the chosen color through a listener. The adapter's cells
 * run, in order: an optional "none" cell at position 0 (when showNone is set), then a custom-color
 * picker cell, then the COLOR palette. The click handler and getView use the same offsets, so
 * toggling showNone shifts every palette position by one. The picker cell opens a color-wheel
 * dialog seeded with customColor, and pressing OK reports the picked color through both
 * OnCustomColorChanged and OnColorChanged.
 */
package com.pellevan.watermarkme;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class ColorView extends GridView
{
    /**
     * A palette of 21 opaque ARGB swatches, reached at grid position minus 1, or minus 2 when the
     * "none" cell is shown.
     */
    public static final int[] COLOR = new int[] { 0xFFFFFFFF, 0xFFFAEA3C, 0xFFFFB13F, 0xFFF8565A, 0xFFED4E00, 0xFF903C2B, 0xFFFF3D98, 0xFFEA66FF, 0xFF8823E0,
                                           0xFF4C3CB2, 0xFF2D59B3, 0xFF3D7EFF, 0xFF16A1DE, 0xFF11AD9E, 0xFF5CE68A, 0xFF00A645, 0xFFA2D738, 0xFFCCCCCC,
                                           0xFFA69E9E, 0xFF737373, 0xFF222222 };
    /**
     * May stay null; every callback site checks it first.
     */
    private OnColorChangedListener onColorChangedListener;
    private boolean showNone = false;

    /**
     * Only seeds the picker dialog's initial color. Picking a color does not update it, so callers
     * must pass a new value back through setCustomColor.
     */
    private int customColor = 0xffffffff;

    public ColorView(Context context)
    {
        super(context);
        init();
    }

    public ColorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setAdapter(new ColorAdapter(getContext()));
        setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                // Position-to-color mapping: with showNone, position 5 gives COLOR[3]; without it,
                // position 5 gives COLOR[4]. The picker cell's position reports the literal
                // 0xFF5566.
                if ( onColorChangedListener != null )
                {
                    if ( showNone )
                    {
                        if ( position == 0 ) onColorChangedListener.OnColorRemoved();
                        else if ( position == 1 ) onColorChangedListener.OnColorChanged(0xFF5566);
                        else onColorChangedListener.OnColorChanged(COLOR[position - 2]);
                    }
                    else
                    {
                        if ( position == 0 ) onColorChangedListener.OnColorChanged(0xFF5566);
                        else onColorChangedListener.OnColorChanged(COLOR[position - 1]);
                    }
                }
            }
        });
    }

    public void setOnColorChangedListener(OnColorChangedListener listener)
    {
        onColorChangedListener = listener;
    }

    public static interface OnColorChangedListener
    {
        public void OnColorChanged(int color);
        public void OnColorRemoved();
        public void OnCustomColorChanged(int color);
    }

    public void setCustomColor(int color)
    {
        customColor = color;
    }

    /**
     * notifyDataSetChanged makes getCount and getView run again with the new offset.
     */
    public void showNone(boolean show)
    {
        showNone = show;
        ((ColorAdapter)this.getAdapter()).notifyDataSetChanged();
    }

    class ColorAdapter extends BaseAdapter
    {
        private Context ctx = null;

        public ColorAdapter(Context context)
        {
            ctx = context;
        }

        public int getCount()
        {
            // The palette plus the picker cell, and the "none" cell when showNone is set.
            if ( showNone ) return COLOR.length + 2;
            // With 21 palette entries this gives 22 cells, or 23 when showNone is set.
            return COLOR.length + 1;
        }

        public Object getItem(int position)
        {
            // Cells are identified by position only, so no item object is needed.
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            final LayoutInflater inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Views are recycled, which is why all three children are hidden below before one is
            // shown; a reused view could still display the picker or the "none" icon.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.item_color, null);
            }

            {
                convertView.findViewById(R.id.item).setVisibility(View.GONE);
                convertView.findViewById(R.id.item2).setVisibility(View.GONE);
                convertView.findViewById(R.id.image).setVisibility(View.GONE);
                if ( showNone )
                {
                    if ( position == 0 ) convertView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                    else if ( position == 1 )
                    {
                        convertView.findViewById(R.id.item2).setVisibility(View.VISIBLE);
                        // Binds the dialog opener directly to the picker cell each time that cell
                        // is bound.
                        setColorPicker(convertView.findViewById(R.id.item2));
                    }
                    else
                    {
                        convertView.findViewById(R.id.item).setVisibility(View.VISIBLE);
                        // The swatch layout's background must be a GradientDrawable, or this cast
                        // throws ClassCastException.
                        GradientDrawable drawable = (GradientDrawable)convertView.findViewById(R.id.item).getBackground();
                        drawable.setColor(COLOR[position - 2]);
                    }
                }
                else
                {
                    if ( position == 0 )
                    {
                        convertView.findViewById(R.id.item2).setVisibility(View.VISIBLE);
                        setColorPicker(convertView.findViewById(R.id.item2));
                    }
                    else
                    {
                        convertView.findViewById(R.id.item).setVisibility(View.VISIBLE);
                        GradientDrawable drawable = (GradientDrawable)convertView.findViewById(R.id.item).getBackground();
                        drawable.setColor(COLOR[position - 1]);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * The dialog's live selection listener does nothing, so the listener is only notified when OK
     * is pressed; cancel dismisses without any callback.
     */
    private void setColorPicker(View view)
    {
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ColorPickerDialogBuilder
                    .with(getContext())
                    .setTitle("Choose color")
                    .initialColor(customColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener()
                    {
                        public void onColorSelected(int c)
                        {
                        }
                    })
                    .setPositiveButton("ok", new ColorPickerClickListener()
                    {
                        public void onClick(DialogInterface dialog, int c, Integer[] allColors)
                        {
                            if ( onColorChangedListener != null )
                            {
                                onColorChangedListener.OnCustomColorChanged(c);
                                onColorChangedListener.OnColorChanged(c);
                            }
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .build()
                    .show();
            }
        });
    }
}
