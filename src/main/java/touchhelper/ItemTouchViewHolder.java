package touchhelper;

/**
 * A row that is told when it is picked up and let go.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
