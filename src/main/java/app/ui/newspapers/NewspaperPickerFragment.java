/*
 * A screen with a newspaper list and a collapsible category dropdown. Picking a category through
 * NewspaperAdapter filters the list, sets the label text and hides the dropdown. Tapping the label
 * switches between the dropdown and the list, so one of them is visible. The back image finishes
 * the host activity.
 */
package app.ui.newspapers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.colombianewspapers.R;

import decoration.ListDivider;
import util.NewspaperListBinder;

public class NewspaperPickerFragment extends Fragment {
    private LinearLayout dropdownLayout;
    private RecyclerView newspaperList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newspaper_picker, container, false);

        newspaperList = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        newspaperList.setLayoutManager(layoutManager);

        NewspaperListBinder.bind(requireActivity(), newspaperList, null); // For picker, no drag listener needed

        newspaperList.addItemDecoration(new ListDivider(requireActivity()));

        TextView categoryLabel = view.findViewById(R.id.categoryLabel);
        dropdownLayout = view.findViewById(R.id.categoryLayout);
        RecyclerView categoryList = view.findViewById(R.id.categories);
        categoryList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        String[] categoryNames = getResources().getStringArray(R.array.category_names);
        String[] categoryIds = getResources().getStringArray(R.array.category_ids);
        // Passing the label, dropdown and list lets a tap update all three. In a MainActivity host
        // the adapter targets the activity's list fragment instead.
        categoryList.setAdapter(new NewspaperAdapter(requireActivity(), categoryLabel, dropdownLayout, newspaperList, categoryNames, categoryIds));

        categoryLabel.setOnClickListener(v -> {
            if (dropdownLayout.getVisibility() == View.VISIBLE) {
                dropdownLayout.setVisibility(View.GONE);
                newspaperList.setVisibility(View.VISIBLE);
            } else {
                dropdownLayout.setVisibility(View.VISIBLE);
                newspaperList.setVisibility(View.GONE);
            }
        });

        ImageView dropdown = view.findViewById(R.id.dropdown);
        // Unlike the label, the arrow leaves the list as it is. After the label has opened the
        // dropdown and hidden the list, the arrow hides the dropdown and both stay hidden until
        // the label is tapped again.
        dropdown.setOnClickListener(v -> {
            if (dropdownLayout.getVisibility() == View.VISIBLE) {
                dropdownLayout.setVisibility(View.GONE);
            } else {
                dropdownLayout.setVisibility(View.VISIBLE);
            }
        });

        ImageView backPress = view.findViewById(R.id.img_back);
        backPress.setOnClickListener(v -> requireActivity().finish());

        return view;
    }
}
