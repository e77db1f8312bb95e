package lover.heart.date.sweet.sweetdate.view.widget.tab;

/** Told the position of the tab the user taps on the bottom bar. */
public interface OnTabSelectListener {
    void onTabSelect(int position);
}
