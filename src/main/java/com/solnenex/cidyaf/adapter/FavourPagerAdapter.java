/*
 * Supplies a fixed set of four pages to a pager: positions 0 to 3 map to the home, category,
 * template and complete fragments, each built from an empty Bundle. Each fragment handed out by
 * getItem is recorded in a position-keyed SparseArray and dropped again in destroyItem, so
 * getMyFragment can reach the page instance currently held for a position.
 */
package com.solnenex.cidyaf.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.solnenex.cidyaf.favour.FavourCategoryFragment;
import com.solnenex.cidyaf.favour.FavourCompleteFragment;
import com.solnenex.cidyaf.favour.FavourHomeFragment;
import com.solnenex.cidyaf.favour.FavourTemplateFragment;

public class FavourPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must equal the number of position branches in getItem, or the pager would request positions
     * that produce no fragment.
     */
    private int fragmentsTotalSize = 4;
    private SparseArray<Fragment> fragmentReference = new SparseArray<Fragment>();

    public FavourPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        if (position == 0) {
            fragment = FavourHomeFragment.newInstance(args);
        } else if (position == 1) {
            fragment = FavourCategoryFragment.newInstance(args);
        } else if (position == 2) {
            fragment = FavourTemplateFragment.newInstance(args);
        }
        else if (position == 3) {
            fragment = FavourCompleteFragment.newInstance(args);
        }
        // Any position outside 0 to 3 stores and returns null here.
        fragmentReference.put(position, fragment);
        return fragment;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cached reference is removed after the pager has released the fragment, so
        // getMyFragment stops returning it.
        super.destroyItem(container, position, object);
        fragmentReference.remove(position);
    }
    @Override
    public int getCount() {
        return fragmentsTotalSize;
    }

    /**
     * Returns null for a position the pager has not created yet or has already destroyed.
     */
    public Fragment getMyFragment(int position) {
        return fragmentReference.get(position);
    }
}
