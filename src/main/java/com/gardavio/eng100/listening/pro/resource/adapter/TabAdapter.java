/*
 * Backs a view pager with one ResourceChildFragment per forum entry, titling each page with the
 * entry's text and handing the fragment the entry's code under the "ForumCode" argument key.
 */
package com.gardavio.eng100.listening.pro.resource.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gardavio.eng100.listening.bean.ForumInfo;
import com.gardavio.eng100.listening.pro.resource.ResourceChildFragment;

import java.util.List;

public class TabAdapter extends FragmentPagerAdapter {

    private final List<ForumInfo.TableBean> tables;

    public TabAdapter(FragmentManager fm,
                      List<ForumInfo.TableBean> tables) {
        super(fm);
        this.tables = tables;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tables.get(position).getFText();
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so the
     * fresh instance built here is reused afterwards.
     */
    @Override
    public Fragment getItem(int position) {
        ForumInfo.TableBean tb = tables.get(position);
        ResourceChildFragment fragment = new ResourceChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ForumCode", tb.getFCode());

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tables.size();
    }
}
