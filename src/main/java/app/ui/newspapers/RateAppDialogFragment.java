package app.ui.newspapers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fenvonex.colombianewspapers.Newspaper;
import com.fenvonex.colombianewspapers.R;

/**
 * Asks the user to rate the app. Each button updates Newspaper's rating state before acting.
 */
public class RateAppDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the dialog title and message
        builder.setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User wants to rate: remember it and open the store
                        Newspaper.setRated(true);
                        // The rated flag is already stored, so it stays set even if no app handles
                        // market URIs.
                        openStore();
                    }
                })
                .setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User doesn't want to rate: reset and leave the app
                        Newspaper.incrementRatingCount();
                        // Declining backgrounds the task and finishes the activity, so the screen
                        // closes, not just the dialog.
                        getActivity().moveTaskToBack(true);
                        getActivity().finish();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void openStore() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.colombianewspapers"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No app handles market URIs: the dialog just closes.
        }
    }
}
