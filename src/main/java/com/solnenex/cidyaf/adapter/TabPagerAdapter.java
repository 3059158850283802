/*
 * Supplies five pages to a tab pager: positions 0 to 4 map to the about, message board, favour,
 * journal and home fragments, each created from an empty Bundle. Fragments returned by getItem are
 * tracked in a SparseArray keyed by position and removed in destroyItem, so getMyFragment returns
 * the instance currently held for a position, or null.
 */
package com.solnenex.cidyaf.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.solnenex.cidyaf.fragments.AboutFragment;
import com.solnenex.cidyaf.fragments.FavourFragment;
import com.solnenex.cidyaf.fragments.HomeFragment;
import com.solnenex.cidyaf.fragments.JournalFragment;
import com.solnenex.cidyaf.fragments.MessageBoardFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must equal the number of position branches in getItem, otherwise the pager would ask for
     * positions that yield null.
     */
    private int fragmentsTotalSize = 5;
    private SparseArray<Fragment> fragmentReference = new SparseArray<Fragment>();
  public TabPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
      Fragment fragment = null;
      Bundle arg = new Bundle();
      if(position==0){
          fragment = AboutFragment.newInstance(arg);
      }else if(position == 1){
          fragment = MessageBoardFragment.newInstance(arg);
      }
      else if(position == 2){
          fragment = FavourFragment.newInstance(arg);
      }
      else if(position == 3){
          fragment = JournalFragment.newInstance(arg);
      }
      else if(position == 4){
          fragment = HomeFragment.newInstance(arg);
      }
      // A position outside 0 to 4 stores and returns null.
      fragmentReference.put(position, fragment);


    return fragment;
  }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removed after the superclass has released the fragment, so no stale page is returned
        // later.
        fragmentReference.remove(position);
    }

    @Override
  public int getCount() {
    return fragmentsTotalSize;
  }


    /**
     * Null for a position whose fragment was never created or has been destroyed.
     */
    public Fragment getMyFragment(int position) {
        return fragmentReference.get(position);
    }
}
