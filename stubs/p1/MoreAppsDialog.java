// Stands in for the maker's "more apps" dialog: a plain dialog listing the app ids it is given.
package p1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MoreAppsDialog extends DialogFragment {
    /** A dialog titled name listing ids; n is not used. */
    public static MoreAppsDialog newInstance(String name, int n, int[] ids) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putIntArray("ids", ids);
        MoreAppsDialog dialog = new MoreAppsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] ids = requireArguments().getIntArray("ids");
        String[] items = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            items[i] = String.valueOf(ids[i]);
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("name"))
                .setItems(items, null)
                .create();
    }
}
