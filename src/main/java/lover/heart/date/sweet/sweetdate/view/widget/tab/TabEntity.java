package lover.heart.date.sweet.sweetdate.view.widget.tab;

/** One tab of the home bottom bar: its title, its two icons and whether its line shows. */
public class TabEntity {
    public String label;
    public boolean showLine;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title) {
        this.label = title;
    }

    public String getTitle() {
        return label;
    }

    public int getSelectedIconRes() {
        return selectedIcon;
    }

    public int getUnselectedIconRes() {
        return unselectedIcon;
    }

    public void setSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public void setUnselectedIcon(int unselectedIcon) {
        this.unselectedIcon = unselectedIcon;
    }
}
