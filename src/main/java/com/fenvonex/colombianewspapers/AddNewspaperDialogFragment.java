package com.fenvonex.colombianewspapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog for adding a user newspaper. The row is inserted through the content resolver at
 * NewspapersDbAdapter.DB_URI.
 */
public class AddNewspaperDialogFragment extends DialogFragment {
    private View dialogView;
    private LayoutInflater layoutInflater;
    private OnNewspaperAddedListener listener;

    interface OnNewspaperAddedListener {
        void onNewspaperAdded();
    }

    // Replaces the positive button's handler so the dialog stays open when the name is empty
    @Override
    public void onResume(){
        super.onResume();

        final AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = dialogView.findViewById(R.id.dialogEmptyErrorText);
                EditText etNewspaperName = dialogView.findViewById(R.id.etNewspaperName);
                EditText etNewspaperUrl = dialogView.findViewById(R.id.etNewspaperUrl);
                EditText etNewspaperWebUrl = dialogView.findViewById(R.id.etNewspaperWebUrl);

                String name = etNewspaperName.getText().toString();
                String url = etNewspaperUrl.getText().toString();
                String webUrl = etNewspaperWebUrl.getText().toString();

                // Only the name is required. Either URL may be empty.
                if (name.isEmpty()) {
                    tv.setText(R.string.edit_newspapername_error);

                    return;
                }

                ContentValues values = new ContentValues();

                // Apostrophes become backticks, so "O'Diario" is stored as "O`Diario".
                name = name.replace("'", "`");

                // The name is also the key, so two entries with the same name get the same key.
                values.put("newspaper_key", name);
                values.put("newspaper_name", name);
                values.put("newspaper_url", url);
                values.put("newspaper_web_url", webUrl);
                values.put("newspaper_type", "user");
                values.put("newspaper_addedby", "user");
                values.put("counter", 0);
                // New entries start as favorites with order 1 and a counter of 0.
                values.put("newspaper_is_favorite", 1);
                values.put("newspaper_is_deleted", 0);
                values.put("newspaper_order", 1);

                getActivity().getContentResolver().insert(NewspapersDbAdapter.DB_URI, values);
                // The listener must be set before the user taps add. MainActivity sets it right
                // after showing the dialog, and again when a recreation restores the dialog.
                listener.onNewspaperAdded();

                dialog.dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        layoutInflater = requireActivity().getLayoutInflater();
        // The activity's content view supplies layout parameters, but the view is not attached to
        // it.
        dialogView = layoutInflater.inflate(R.layout.dialog_add_newspaper, requireActivity().findViewById(android.R.id.content), false);

        builder.setView(dialogView)
                .setTitle(R.string.alertDialog_new_newspaper_title)
                .setPositiveButton(R.string.alertDialog_new_newspaper_positive_button_text, null)
                .setNegativeButton(R.string.alertDialog_new_newspaper_negative_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        return builder.create();
    }

    public void setOnNewspaperAddedListener(OnNewspaperAddedListener listener) {
        this.listener = listener;
    }
}
