/*
 * Rank screen contract: receives a RankInfo, rank error text, a request to load user info and a
 * call to hide rank loading.
 */
package com.gardavio.eng100.listening.pro.mine.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.listening.bean.RankInfo;

public interface RankView extends ProgressView {
    /**
     * 显示排名信息
     */
    void showRank(RankInfo rankInfo);

    void showRankError(String msg);
    void loadUserInfo();
    void hideRankLoading();
}
