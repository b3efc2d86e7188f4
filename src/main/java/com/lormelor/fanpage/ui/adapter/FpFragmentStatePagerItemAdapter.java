/*
 * Wraps the SmartTabLayout fragment state pager adapter and changes only finishUpdate, where a
 * NullPointerException from the superclass is caught and printed to standard output instead of
 * propagating.
 */
package com.lormelor.fanpage.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

public class FpFragmentStatePagerItemAdapter extends FragmentStatePagerItemAdapter {

    public FpFragmentStatePagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }
    
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
