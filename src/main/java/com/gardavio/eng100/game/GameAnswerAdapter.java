/*
 * Pages through a list of GameTestBean objects with one GameAnswerFragment per bean. Each fragment
 * gets its page index, the current mode and the bean as arguments under the keys that
 * GameAnswerFragment.initOnce reads.
 */
package com.gardavio.eng100.game;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gardavio.eng100.game.bean.GameTestBean;

import java.util.List;

public class GameAnswerAdapter extends FragmentPagerAdapter {


    /**
     * This is copied into a fragment's arguments only when getItem builds it, so setMode affects
     * only fragments created afterwards.
     */
    private int mode = 0;
    private List<GameTestBean> beans;

    public GameAnswerAdapter(FragmentManager fm, List<GameTestBean> beans) {
        super(fm);
        this.beans = beans;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public Parcelable saveState() {
        // Returns null, so this adapter adds no pager state of its own to save.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        GameTestBean bean = beans.get(position);
        GameAnswerFragment fragment = new GameAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Index", position);
        bundle.putInt("ModeType", mode);
        bundle.putParcelable("GameTestBean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return beans.size();
    }
}
