/*
 * Shows the category list on its own, with each row handled by NewspaperAdapter. The adapter gets
 * no title view and no newspaper list, so a tap only sets the filter and updates the list that
 * MainActivity owns.
 */
package app.ui.newspapers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.colombianewspapers.R;

public class CategoryPickerFragment extends Fragment {

    private LinearLayout categoryLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_picker, container, false);

        RecyclerView categoryList = view.findViewById(R.id.categories);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The two arrays are read by the same position: names for display and ids for the filter,
        // so ids must be at least as long as names.
        String[] categoryNames = getResources().getStringArray(R.array.category_names);
        String[] categoryIds = getResources().getStringArray(R.array.category_ids);
        categoryList.setAdapter(new NewspaperAdapter(getActivity(), null, categoryLayout, null, categoryNames, categoryIds));

        return view;
    }
}
