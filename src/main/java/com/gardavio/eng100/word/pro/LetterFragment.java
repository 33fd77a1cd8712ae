/*
 * Shows the letter resources of one category in a four-column grid. The category comes from the
 * type argument. Once loading completes, the presenter fetches the letter index and
 * showResourceList builds the grid, wires taps and fades in the hidden container. Tapping an entry
 * already in the plan only shows a message; any other entry opens PlanSettingsNewActivity with its
 * id, category and status 0.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.FadeUtils;
import com.gardavio.eng100.base.view.GridSpacingItemDecoration;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.pro.adapter.LetterAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.WordResourcePresenter;
import com.gardavio.eng100.word.pro.view.WordResourceView;

import java.util.List;

/**
 * 字母页面
 */


public class LetterFragment extends BaseFragment implements WordResourceView {

    private GridLayoutManager gridManager;
    private RecyclerView recycler;
    private WordResourcePresenter letterPresenter;
    private int categoryType;
    private boolean loaded = false;
    private ConstraintLayout contentContainer;

    @Override
    protected void initView(View rootView) {
        contentContainer = (ConstraintLayout) rootView.findViewById(R.id.consContainer);
        recycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Starts fully transparent; showResourceList fades it in once the grid is filled.
        contentContainer.setAlpha(0f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initOnce() {
        Bundle args = getArguments();
        if (args != null) {
            // categoryType stays 0 when no arguments were supplied.
            categoryType = args.getInt("type");
        }
    }

    @Override
    protected void onLoadComplete() {
        // Fetches letters for categoryType with the base class cachedValue; the result arrives in
        // showResourceList.
        letterPresenter.loadLetterIndex(cachedValue, categoryType);
    }

    @Override
    protected void onDataLoaded() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initPresenter() {
        letterPresenter = new WordResourcePresenter(hostActivity);
        attachPresenter(letterPresenter, this);
    }


    @Override
    public void showResourceList(final List<WordResourceInfo> resources) {
        // The span count 4 is used both for the layout and for the spacing decoration, so the gaps
        // line up with the columns.
        gridManager = new GridLayoutManager(hostActivity, 4);
        recycler.setLayoutManager(gridManager);
        recycler.addItemDecoration(new GridSpacingItemDecoration(4, AndroidUtils.getDimensionPixelSize(R.dimen.x6), true));
        LetterAdapter adapter = new LetterAdapter(resources);
        adapter.setupGridSpan(recycler);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // resources is the same list the adapter was built from, so pos indexes it
                // directly.
                WordResourceInfo wordResource = resources.get(pos);
                // Entries with isPerform set are already in the plan, so tapping them shows a
                // message instead of opening the settings screen.
                if(wordResource.isPerform()){
                    showMessage(null,"计划中已经存在");
                }else {
                    int resourceId = wordResource.getID();
                    int cate = wordResource.getCate();
                    Intent intent = new Intent(hostActivity, PlanSettingsNewActivity.class);
                    intent.putExtra("resourceid", resourceId);
                    intent.putExtra("cate", cate);
                    intent.putExtra("status", 0);
                    startActivity(intent);
                }
            }
        });
        recycler.setAdapter(adapter);
        FadeUtils.fadeIn(contentContainer);
    }
}
