/*
 * Feeds a ViewPager from its own list of fragments that callers can replace, extend, shrink or
 * clear, with notifyDataSetChanged after each change. getItemPosition and getItemId tie page
 * positions and ids to fragment identity, so the pager rebuilds its pages after the list changes.
 */
package com.jieli.component.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommonFragmentViewPageAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public CommonFragmentViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        // Copies the list, so later changes to the caller's list do not affect the pager.
        this.fragments = new ArrayList<>(fragments);
        notifyDataSetChanged();
    }

    public void add(Fragment fragment) {
        // Null and already-listed fragments are ignored.
        if (fragment != null && !fragments.contains(fragment)) {
            fragments.add(fragment);
            notifyDataSetChanged();
        }
    }

    public void remove(Fragment fragment) {
        if (fragment != null && fragments.contains(fragment)) {
            fragments.remove(fragment);
            notifyDataSetChanged();
        }
    }

    public void clean() {
        fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop pages whose fragment is no longer listed when
        // notifyDataSetChanged runs. Fragments still present keep their pages at their new index.
        int index = fragments.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }

    @Override
    public long getItemId(int position) {
        // Using the fragment's hashCode as the id gives a different fragment at the same position
        // a different id, so FragmentPagerAdapter does not reuse the fragment it cached for that
        // slot.
        return fragments.get(position) == null ? position : fragments.get(position).hashCode();
    }
}
