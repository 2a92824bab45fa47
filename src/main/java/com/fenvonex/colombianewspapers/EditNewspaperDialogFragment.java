/*
 * Shows a dialog that edits a user newspaper's name, mobile URL and web URL, and writes the
 * changes through the content resolver. onCreateDialog rebuilds the newspaper from the JSON stored
 * under "myListItem" in the fragment arguments and fills the three inputs from it. onResume then
 * replaces the positive button's click handler, so an empty name shows a message and keeps the
 * dialog open instead of closing it. On a valid entry the row whose newspaper_key matches the
 * original key is updated. The EditDoneListener is then told, and only after that is the dialog
 * dismissed.
 */
package com.fenvonex.colombianewspapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

public class EditNewspaperDialogFragment extends DialogFragment {
    private LayoutInflater layoutInflater;
    private EditNewspaperDialogFragment.EditDoneListener editDoneListener;
    /**
     * Parsed in onCreateDialog. Its key locates the row to update, and buildContentValues carries
     * its counter, favorite and order values over unchanged.
     */
    private Newspaper2 newspaper;

    interface EditDoneListener {
        void onEditDone();
    }

    EditText nameInput;
    EditText urlInput;
    EditText webUrlInput;
    TextView messageView;

    /**
     * Builds a full replacement row rather than only the edited fields: type and addedby become
     * user and the deleted flag becomes 0, whatever they were before.
     */
    private ContentValues buildContentValues(String name, String url, String webUrl) {
        ContentValues cv = new ContentValues();
        cv.put("action", 3);
        cv.put("newspaper_key", name); // the key is the same as the name
        cv.put("newspaper_name", name);
        cv.put("newspaper_url", url);
        cv.put("newspaper_web_url", webUrl);
        cv.put("newspaper_type", "user");
        cv.put("newspaper_addedby", "user");
        cv.put("counter", newspaper.counter);
        cv.put("newspaper_is_favorite", newspaper.favorite);
        cv.put("newspaper_is_deleted", 0);
        cv.put("newspaper_order", newspaper.order);
        return cv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog returns null when the fragment is not showing as a dialog, and then there is
        // no button to hook.
        final AlertDialog dialog = (AlertDialog) getDialog();

        if(dialog == null)
            return;

        // A listener set on the built button replaces AlertDialog's default close-on-click, which
        // is why the dialog stays open after the empty-name message.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String url = urlInput.getText().toString();
                String webUrl = webUrlInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    messageView.setText(R.string.edit_newspaper_name_empty_message);
                } else {
                    ContentValues cv = buildContentValues(name,url,webUrl);
                    // Matches on the key from before the edit. Because the new key equals the new
                    // name, a rename changes the key that the next edit will match.
                    // sqlEscapeString quotes the value, so it's becomes 'it''s'.
                    String whereClause =
                            "newspaper_key="
                                    + DatabaseUtils.sqlEscapeString(String.valueOf(newspaper.key));

                    requireActivity().getContentResolver().update(NewspapersDbAdapter.DB_URI, cv,
                            whereClause, null);


                    layoutInflater.inflate(
                            R.layout.custom_toast_2,
                            requireActivity().findViewById(android.R.id.content),
                            false);
                    // setEditDoneListener must have been called before the user confirms, and
                    // MainActivity calls it again when a recreation restores the dialog. The
                    // listener runs before the dialog closes.
                    editDoneListener.onEditDone();
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String json = null;
        Bundle bundle = getArguments();
        if (null != bundle) {
            json = bundle.getString("myListItem");
        }
        Gson gson = new Gson();
        // Gson fills the fields directly by name, mirroring the toJson call that
        // NewspaperListAdapter used to build this argument.
        newspaper = gson.fromJson(json, Newspaper2.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        layoutInflater = requireActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View v = layoutInflater.inflate(R.layout.dialog_add_edit_newspaper, null);
        messageView = v.findViewById(R.id.message);
        nameInput = v.findViewById(R.id.new_newspaper_name_input);
        urlInput = v.findViewById(R.id.new_newspaper_url_input);
        webUrlInput = v.findViewById(R.id.new_newspaper_webUrl_input);
        nameInput.setText(newspaper.name);
        urlInput.setText(newspaper.url);
        webUrlInput.setText(newspaper.webUrl);
        // The positive button gets a null listener here because onResume attaches the real one;
        // the negative button's empty listener just lets AlertDialog close without saving.
        builder.setView(v)
                .setTitle(R.string.edit_custom_newspaper)
                .setPositiveButton(R.string.edit_done, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Stores a plain reference that is not saved in the fragment's state.
     */
    public void setEditDoneListener(EditNewspaperDialogFragment.EditDoneListener editDoneListener) {
        this.editDoneListener = editDoneListener;
    }
}
