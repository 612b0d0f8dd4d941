package com.veltedor.MyAppUI.MainTabBar;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's tab fragments: MainTabBarActivity tells it when its tab is hidden or
 * shown and asks it about the back button; tabs override only what they need.
 */
public class TabBarFragment extends Fragment {

    /**
     * Both hooks do nothing here, so a tab with nothing to pause or refresh can leave them alone.
     */
    public void tabWillBeHidden() {
    }

    public void tabBecameVisible() {
    }

    /**
     * True when the fragment handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Tabs override this only to refuse a back press; the base always allows it.
     */
    public boolean allowBackPressed() {
        return true;
    }
}
