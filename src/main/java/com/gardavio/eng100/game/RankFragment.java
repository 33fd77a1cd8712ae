/*
 * Shows one leaderboard page inside a pager; the page receives its grade through fragment
 * arguments. initView finds the views, and initOnce reads the grade and configures the list and
 * the network-state click handling. A MessagePresenter is attached with this fragment as its
 * GameInfoView, and of the callbacks only showRank, showError, onRetry and the loading pair act.
 * showRank builds a new RankAdapter from the result on each call, and onDestroyView releases it.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;
import com.gardavio.eng100.game.presenter.MessagePresenter;
import com.gardavio.eng100.game.view.GameInfoView;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment implements GameInfoView {

    private RecyclerView recyclerView;
    private NetWorkLayout netWorkLayout;

    private String grade;
    private RankAdapter adapter;
    private MessagePresenter presenter;
    private List<GameRank.RankDataBean> ranks = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview_container;
    }

    @Override
    protected void initOnce() {
        // RankTabAdapter always sets a bundle with "grade" before returning the fragment.
        grade = getArguments().getString("grade");
        NoLinearLayoutManager layoutManager = new NoLinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // Only the NET_NULL state acts, by opening the system wireless settings.
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initPresenter() {
        // The presenter is built with the host activity, not the fragment.
        presenter = new MessagePresenter(hostActivity);
        attachPresenter(presenter, this);
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        netWorkLayout = (NetWorkLayout) view.findViewById(R.id.netWorkLayout);
    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    public void showError(String msg) {
        // Errors switch the network layout to NET_ERROR; the message text is not shown.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showNotice(String msg) {

    }

    @Override
    public void showMessage(GameMessage redMessage) {

    }

    @Override
    public void showMessageUpdate(GameMessage redMessage) {

    }

    @Override
    public void showRank(GameRank gameRank) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // The list and userData come straight from the result: userData fills the position-0 row
        // and rankData fills positions 1 onward.
        List<GameRank.RankDataBean> rankData = gameRank.getRankData();
        GameRank.UserDataBean userData = gameRank.getUserData();
        adapter = new RankAdapter(hostActivity, rankData, userData);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        // The loading indicator belongs to the host activity, so it is shared with whatever else
        // that activity shows.
        hostActivity.startLoading();
    }

    @Override
    public void hideLoading() {
        hostActivity.stopLoading();
    }

    @Override
    public void onRetry() {
        // A retry switches the network layout to NET_DATA_EMPTY.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is null here if showRank never ran.
        if (adapter != null) {
            adapter.release();
        }
    }
}
