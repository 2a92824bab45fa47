package decoration;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Draws the theme's list divider between the rows of a vertical list.
 */
public class ListDivider extends DividerItemDecoration {
    public ListDivider(Context context) {
        super(context, DividerItemDecoration.VERTICAL);
    }
}
