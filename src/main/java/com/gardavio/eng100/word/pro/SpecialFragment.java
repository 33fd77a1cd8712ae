/*
 * Shows special word resources of one category, chosen by the "type" argument, in a four-column
 * grid and lets the user start a study plan from one of them. When loading completes, the resource
 * presenter is asked for the list unless one was already shown. showResourceList builds the grid
 * and its adapter, then marks the fragment as loaded. Tapping a resource opens
 * PlanSettingsNewActivity unless it is already in a plan or has no words.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.GridSpacingItemDecoration;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.pro.adapter.SpecialAdapter;
import com.gardavio.eng100.word.pro.adapter.listener.ItemClickListener;
import com.gardavio.eng100.word.pro.presenter.WordResourcePresenter;
import com.gardavio.eng100.word.pro.view.WordResourceView;

import java.util.ArrayList;
import java.util.List;

public class SpecialFragment extends BaseFragment implements WordResourceView {
    /**
     * Category from the fragment arguments, passed both to the presenter and to the plan settings
     * screen. It stays 0 when no arguments were given.
     */
    private int type;

    private RecyclerView recyclerView;
    private WordResourcePresenter presenter;

    /**
     * Set after the first list is shown, so onLoadComplete skips further fetches.
     */
    private boolean loaded = false;
    /**
     * Adapter data; it is refilled in place and indexed by the click handler.
     */
    private List<WordResourceInfo> resourceList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // not used
    }

    @Override
    protected void initOnce() {
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    protected void initView(View parentView) {
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onLoadComplete() {
        if (!loaded) {
            presenter.loadSpecialResources(cachedValue, type);
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new WordResourcePresenter(hostActivity);
        attachPresenter(presenter, this);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    public void showResourceList(List<WordResourceInfo> resources) {
        // A null or empty result keeps any earlier list, and the grid is still set up around it.
        if (resources != null && resources.size() > 0) {
            resourceList.clear();
            resourceList.addAll(resources);
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(hostActivity, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacing = AndroidUtils.getDimensionPixelSize(R.dimen.x6);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, true));

        SpecialAdapter adapter = new SpecialAdapter(resourceList);
        adapter.setupGridSpan(recyclerView);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                WordResourceInfo info = resourceList.get(postion);
                // Resources already in a plan, and ones with zero words, only show a message.
                // Others open plan settings with the resource id, category, status 0 and this
                // fragment's type.
                if (info.isPerform()) {
                    showMessage(null, "计划中已经存在");
                } else {
                    int resourceId = info.getID();
                    int cate = info.getCate();
                    int wordCount = info.getWordCount();
                    if (wordCount == 0) { // 无词单词不能创建计划
                        showMessage(null, "单词数为0，不能创建计划！");
                    } else {
                        Intent intent = new Intent(hostActivity, PlanSettingsNewActivity.class);
                        intent.putExtra("resourceid", resourceId);
                        intent.putExtra("cate", cate);
                        intent.putExtra("status", 0);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loaded = true;
    }
}
