/*
 * Fetches a newspaper catalogue over HTTP on a background thread, then shows it on the UI thread
 * as a multi-choice dialog. Tapping OK imports the checked entries, plus every entry that was not
 * offered, into the database and rebinds MainActivity's list. Every path clears MainActivity's
 * loading indicator, whether the request succeeds or fails. The URL is a static field set by the
 * constructor, so all instances use the catalogue name given most recently.
 */
package app.ui.newspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvonex.colombianewspapers.MainActivity;
import com.fenvonex.colombianewspapers.Newspaper;
import com.fenvonex.colombianewspapers.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.HttpHelper;
import util.NewspaperListBinder;

public class NewspaperLoader {
    /**
     * Static and overwritten by each constructor, so it holds the URL built by the most recent
     * NewspaperLoader.
     */
    public static String newspapersUrl;
    /**
     * Each loader has its own single thread, so its load calls run one at a time in the order
     * made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();



    public NewspaperLoader(Activity activity) {
        newspapersUrl ="https://newspapers.example/external/newspaper/get_newspapers_v2.php?name=" + activity.getString(R.string.catalogue_name);
    }

    public void load(Activity activity) {
       executor.execute(() -> {

           try {
               String apiResult = HttpHelper.get(newspapersUrl);
               // Dialogs must be built on the main thread, so the response is posted back. A
               // finishing activity gets no dialog.
               activity.runOnUiThread(()->{
                   if (!activity.isFinishing()) {
                       showList(activity, apiResult);
                   }
               });
           } catch (IOException exception) {
              activity.runOnUiThread(()->{
                  if (!activity.isFinishing()) {
                      Toast.makeText(activity, R.string.server_unreachable, Toast.LENGTH_LONG).show();
                      refreshMainActivity(activity);
                  }
              });
           }


       });
    }


    /**
     * The response is entries separated by '|', each a comma-separated list of key=value pairs.
     */
    private void showList(Activity activity, String entries) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.catalogue_title);

        // A null response gets the same "no new newspapers" message as an empty one.
        if (entries == null) {
            builder.setMessage(R.string.no_new_newspapers);
            builder.show();
            refreshMainActivity(activity);
            return;
        }

        ArrayList<String> allEntries = new ArrayList<>();
        ArrayList<String> enabledNames = new ArrayList<>();
        ArrayList<String> enabledEntries = new ArrayList<>();
        ArrayList<Boolean> checkedStates = new ArrayList<>();

        // StringTokenizer skips empty tokens, so an empty response or one like "||" yields no
        // tokens and takes the branch below.
        StringTokenizer s = new StringTokenizer(entries, "|");
        if (!s.hasMoreTokens()) {
            builder.setMessage(R.string.no_new_newspapers);
            builder.show();
            refreshMainActivity(activity);
            return;
        }

        collectEntries(s, allEntries, enabledNames, enabledEntries, checkedStates);

        // Entries can be present yet none offered, for example when all are default and inactive
        // or none parse.
        if (enabledNames.isEmpty()) {
            builder.setMessage(R.string.no_new_newspapers);
            builder.show();
        } else {
            showMultiChoiceDialog(activity, builder, enabledNames, enabledEntries, allEntries, checkedStates);
        }

        // show() does not block, so the indicator is cleared as soon as the dialog appears, before
        // the user chooses.
        refreshMainActivity(activity);
    }

    /**
     * Imports allEntries minus the unchecked offered entries, so entries that were never offered
     * are always imported. Example: all = [A, B, C], offered = [A, C], C unchecked gives an import
     * of [A, B].
     */
    private void saveSelection(Activity activity, DialogInterface dialog, ArrayList<String> enabledEntries, ArrayList<String> allEntries) {
        ListView lv = ((AlertDialog)dialog).getListView();
        if (lv != null) {
            SparseBooleanArray checked = lv.getCheckedItemPositions();
            ArrayList<String> unchecked = new ArrayList<>();
            for (int i = 0; i < enabledEntries.size(); i++) {
                // Positions match enabledEntries because the dialog items were built from
                // enabledNames in the same order; the dialog sets the initial checks, so the array
                // reflects the current state.
                if (!checked.get(i)) unchecked.add(enabledEntries.get(i));
            }
            // removeAll drops every equal string, so duplicate copies of an unchecked entry are
            // all removed.
            allEntries.removeAll(unchecked);
        }
        Newspaper.getDatabase().importNewspapers(activity, allEntries);
        refreshNewspapers(activity);
    }

    /**
     * Returns {id, name} or null. Example: "newspaper_key=12,newspaper_name=Foo" gives {"12",
     * "Foo"}. A pair with no '=' or with several, or an empty value such as "newspaper_name=", is
     * ignored, because split drops trailing empty strings. When a key repeats, the last value
     * wins.
     */
    private String[] parseEntry(String entry) {
        StringTokenizer tks = new StringTokenizer(entry, ",");
        String id = null, name = null;
        while (tks.hasMoreTokens()) {
            String[] parts = tks.nextToken().split("=");
            if (parts.length == 2) {
                if (parts[0].equals("newspaper_key")) id = parts[1];
                else if (parts[0].equals("newspaper_name")) name = parts[1];
            }
        }
        if (id != null && name != null) {
            return new String[]{id, name};
        }
        return null;
    }

    private void collectEntries(StringTokenizer s, ArrayList<String> allEntries, ArrayList<String> enabledNames, ArrayList<String> enabledEntries, ArrayList<Boolean> checkedStates) {
        while (s.hasMoreTokens()) {
            String entry = s.nextToken();
            allEntries.add(entry);
            String[] parsed = parseEntry(entry);
            if (parsed != null) {
                String id = parsed[0];
                String name = parsed[1];
                boolean isNewspaperDefault = Newspaper.getDatabase().isDefaultNewspaper(id);
                boolean isActive = Newspaper.getDatabase().isActiveNewspaper(id);
                // This equals "not default, or active". Non-default newspapers are offered and
                // pre-checked; default ones are offered unchecked, and only when active.
                if ((isNewspaperDefault && isActive) || !isNewspaperDefault) {
                    enabledNames.add(name);
                    enabledEntries.add(entry);
                    // Kept parallel to enabledNames and enabledEntries, one flag per offered row.
                    checkedStates.add(!isNewspaperDefault);
                }
            }
        }
    }

    private boolean[] toBooleanArray(ArrayList<Boolean> checkedStates) {
        boolean[] checked = new boolean[checkedStates.size()];
        int idx = 0;
        for (Boolean b : checkedStates) checked[idx++] = b;
        return checked;
    }


    private void showMultiChoiceDialog(Activity activity, AlertDialog.Builder builder, ArrayList<String> enabledNames, ArrayList<String> enabledEntries, ArrayList<String> allEntries, ArrayList<Boolean> checkedStates) {
        // The empty listener is enough because the dialog's ListView tracks checks itself, and
        // saveSelection reads them back.
        builder.setMultiChoiceItems(enabledNames.toArray(new String[0]), toBooleanArray(checkedStates), (dialog, which, isChecked) -> {

        }).setPositiveButton(R.string.ok, (dialog, which) -> saveSelection(activity, dialog, enabledEntries, allEntries));
        builder.show();
    }
    /**
     * Only a MainActivity host has a list fragment to rebind; other hosts get no refresh.
     */
    private void refreshNewspapers(Activity activity){
        if(activity instanceof MainActivity){
            SwipeListFragment listFragment = ((MainActivity)activity).listFragment;
            NewspaperListBinder.bind(activity, listFragment.recyclerView, listFragment);
        }
    }

    private void refreshMainActivity(Activity activity){
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).setLoadingIndicator(false);
        }
    }
}
