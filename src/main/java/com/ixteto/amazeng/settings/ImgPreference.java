/*
 * Defines a preference row that shows an image for a stored integer choice and, when clicked,
 * opens a list dialog of titled icons to change it. The constructor reads titles from the android
 * entries array and drawable ids from the custom imgs array. A position in those arrays is the
 * value that gets stored. Picking a dialog row writes its position under the preference key and
 * calls notifyChanged, so the row rebinds and shows the new image.
 */
package com.ixteto.amazeng.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.ixteto.amazeng.R;

public class ImgPreference extends Preference {

    private final String[] entries;
    private final int[] imageIds;

    public ImgPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final Resources resources = context.getResources();

        setLayoutResource(R.layout.layout_imgpreferences);

        final TypedArray ta = resources.obtainTypedArray(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", -1));

        entries = new String[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            // Array items may be string resource references or literal strings; -1 marks a
            // literal, and a null literal becomes an empty title.
            final int resId = ta.getResourceId(i, -1);
            if (resId == -1) {
                entries[i] = ta.getString(i);
                if (entries[i] == null)
                    entries[i] = "";
            } else
                entries[i] = resources.getString(resId);
        }

        ta.recycle();


        final TypedArray ti = resources.obtainTypedArray(attrs.getAttributeResourceValue("http://ixteto.com/res", "imgs", -1));

        imageIds = new int[ti.length()];
        for (int i = 0; i < ti.length(); i++) {
            imageIds[i] = ti.getResourceId(i, -1);
        }
        ti.recycle();
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final View view = holder.itemView;
        final ImageView imv = view.findViewById(R.id.preferences_img_imgview);

        if (imv != null) {
            int index = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(getKey(), 0);
            // A stored index outside the array, such as 5 when there are three images, falls back
            // to the first image.
            if ((index < 0) || (index >= imageIds.length))
                index = 0;
            imv.setImageResource(imageIds[index]);
        }
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // When there is no saved value, the XML default is written to storage; onGetDefaultValue
        // supplies it and uses 0 if the attribute is absent.
        if (!restoreValue)
            persistInt((Integer) defaultValue);
    }


    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getInteger(index, 0);
    }

    @Override
    protected void onClick() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppThemeAlert).setTitle(getTitle());

        builder.setAdapter(new ImageListAdapter(getContext(), entries, imageIds), (dialog, which) -> {
            saveSelection(dialog, which);
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void saveSelection(final DialogInterface dialog, final int which) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The value which is the clicked row's position, so it lines up with the indexes into
        // imageIds and entries.
        prefs.edit().putInt(getKey(), which).apply();
        notifyChanged();
    }
}
