/*
 * Adapter backed directly by the caller's ArrayList: getCount and getItem read the list on every
 * call, and item ids are simply positions. getView reuses recycled rows and rebuilds the swatch
 * strip on each call from the split theme line.
 */
package com.peltera.watchface.roboxic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltera.watchface.roboxic.R;

import java.util.ArrayList;

/**
 * Rows of the load-theme dialog: each theme line ("name,colour,...") shows its name and a swatch
 * per colour. The caller's list is kept, so its removals show after notifyDataSetChanged.
 */
public class ColorThemeAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> themes;

    public ColorThemeAdapter(Context context, ArrayList<String> themes) {
        this.context = context;
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds its old swatches, which removeAllViews below clears.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.color_theme_row, parent, false);
        // split drops trailing empty fields, and a line without commas yields a name and no
        // swatches.
        String[] fields = themes.get(position).split(",");
        ((TextView) row.findViewById(R.id.colorThemeName_textView)).setText(fields[0]);
        LinearLayout swatches = row.findViewById(R.id.colorThemeSwatches_linearLayout);
        swatches.removeAllViews();
        // 12 dp in pixels: for example, a density of 2.0 gives 24 px squares.
        int size = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 1; i < fields.length; i++) {
            View swatch = new View(context);
            try {
                // Colours are parsed as signed ints, so "-16777216" is opaque black. A field that
                // is not an integer is skipped rather than drawn.
                swatch.setBackgroundColor(Integer.parseInt(fields[i].trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            swatches.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        return row;
    }
}
