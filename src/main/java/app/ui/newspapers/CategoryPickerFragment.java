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

/**
 * categoryLayout stays null. With a null title view the adapter never reads it.
 */
public class CategoryPickerFragment extends Fragment {

    private LinearLayout categoryLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492902, container, false);

        RecyclerView categoryList = view.findViewById(R.id.categories);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        String[] categoryNames = getResources().getStringArray(2130903041);
        String[] categoryIds = getResources().getStringArray(2130903040);
        // With no title view and no list, a category click only refreshes a list when the host is
        // MainActivity.
        categoryList.setAdapter(new NewspaperAdapter(getActivity(), null, categoryLayout, null, categoryNames, categoryIds));

        return view;
    }
}
