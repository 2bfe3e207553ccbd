package alreno.com.mobilev2_android;

/**
 * One row of the product search drawer.
 */
public class NavDrawerItem {
    /**
     * Starts false, so a row shows no counter unless this is set.
     */
    private boolean isCounterVisible = false;

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }
}
