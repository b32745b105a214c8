// Stands in for the maker's "more apps" dialog: a plain dialog listing the app ids it is given.
package p1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class n_2 extends DialogFragment {
    /** A dialog titled name listing ids; n is not used. */
    public static n_2 d2(String name, int n, int[] ids) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putIntArray("ids", ids);
        n_2 dialog = new n_2();
        dialog.setArguments(args);
        return dialog;
    }

    /** Show. */
    public void a2(FragmentManager manager, String tag) {
        show(manager, tag);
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
