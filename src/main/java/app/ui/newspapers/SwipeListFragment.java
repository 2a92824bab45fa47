/*
 * Hosts the main newspaper RecyclerView with dividers and drag support. NewspaperListBinder
 * installs the adapter, and an ItemTouchHelper built on that adapter handles touch gestures. The
 * fragment passes itself as the DragStartListener, so rows can start a drag through onStartDrag.
 */
package app.ui.newspapers;

import touchhelper.DragStartListener;
import touchhelper.ItemTouchAdapter;
import touchhelper.ItemTouchCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.colombianewspapers.R;

import decoration.ListDivider;
import util.NewspaperListBinder;

public class SwipeListFragment extends Fragment implements DragStartListener {
    /**
     * Public because other classes reach it through MainActivity.listFragment; it stays null until
     * onCreateView runs.
     */
    public RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper is only set in onCreateView, so a drag can start only after the view exists.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_list, container, false);

        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Set up adapter and data loading
      NewspaperListBinder.bind(getActivity(), recyclerView, this);

        // Divider
        recyclerView.addItemDecoration(new ListDivider(getActivity()));
        // Must follow the bind call, because the callback takes the adapter installed there. The
        // adapter must implement ItemTouchAdapter, or the cast throws ClassCastException.
        ItemTouchCallback callback = new ItemTouchCallback((ItemTouchAdapter)recyclerView.getAdapter());
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        return view;
    }
}
