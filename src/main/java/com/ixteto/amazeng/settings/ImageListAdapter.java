/*
 * Supplies the rows of a list dialog, pairing each title string with an icon resource id by
 * position so that each row shows its icon beside its text.
 */
package com.ixteto.amazeng.settings;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class ImageListAdapter extends ArrayAdapter<String> {

    /**
     * These are parallel to the titles, so icon i belongs to title i; the array must be at least
     * as long as the titles or getView throws.
     */
    private final int[] iconIds;

    public ImageListAdapter(Context context, String[] titles, int[] iconIds) {
        super(context, android.R.layout.select_dialog_item, titles);
        this.iconIds = iconIds;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);

        final TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(getItem(position));

        // The icon goes in the left slot, and the zeros leave the top, right and bottom slots
        // empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(iconIds[position], 0, 0, 0);
        // Converts 12 dp to pixels for the current screen, for example 24 px at a density of 2.0.
        textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));

        return view;
    }

}
