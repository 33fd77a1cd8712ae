/*
 * View contract, on top of MvpView, for a detail screen: title and tip text, per-item and submit
 * results with scores, a share URL, selection JSON, and audio URLs ready to play.
 */
package com.wh.listen.talk.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.Map;

public interface ListenTalkDetailView extends MvpView {

    void loadUserInfo();
    void showTitle(String title);
    void showTip(String msg);
    void onItemResult(int position, String info);
    void onSubmitResult(int index, String param, String score, Map<String, String> params);
    void onShare(String shareUrl);
    void onSelect(String jsonData);
    void onAudioReady(String audioUrl, String currentUrl);
}
