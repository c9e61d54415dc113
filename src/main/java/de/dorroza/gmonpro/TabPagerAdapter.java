/*
 * Supplies the main window's pager pages: position 1 gets a new Tab3Fragment, every other position
 * a new Tab1Fragment. The page count is what the caller passes in.
 */
package de.dorroza.gmonpro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages of the main window: the overview (tab 0) and the map (tab 1).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        // This mode informs fragments of their visibility through setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return new Tab3Fragment();
        }
        return new Tab1Fragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
