/*
 * Loads a ranking for a user and passes it to a RankView. loadRank picks one of two RankingApi
 * requests depending on whether a classGuid is given, and both callbacks feed the raw body into
 * parseRank. parseRank lets RxHelper.requestActivityList turn the JSON into a RankInfo and deliver
 * it to a ProgressObserver. Network errors, parse errors and server messages all end in
 * showRankError. Loading is shown in onStart and hidden in onFinish of each request.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.bean.RankInfo;
import com.gardavio.eng100.listening.pro.mine.api.RankingApi;
import com.gardavio.eng100.listening.pro.mine.view.RankView;

public class RankPresenter extends ActivityPresenter<RankView> {
    private final RankingApi rankApi;

    public RankPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        rankApi = new RankingApi();
    }

    /**
     * When offline, loadUserInfo is called and no request is made.
     */
    public void loadRank(String userId, String classGuid, String userAppCode) {
        if (NetworkUtils.isNetworkConnected()) {
            // TextUtils.isEmpty treats null and "" alike. Either one sends the request without a
            // class, for example classGuid "" goes to requestRankByClass, while any non-empty
            // value goes to requestRank.
            if (TextUtils.isEmpty(classGuid)) {
                requestRankByClass(userId, userAppCode);
            } else {
                requestRank(userId, classGuid, userAppCode);
            }
        } else if (getView() != null) {
            getView().loadUserInfo();
        }
    }

    /**
     * Sends only userId and userAppCode, through fetchPerRanking.
     */
    private void requestRankByClass(String userId, String userAppCode) {
        rankApi.fetchPerRanking(getTitle(), userId, userAppCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonData = response.body();
                LevelLogger.info("排行榜数据:", jsonData);
                parseRank(jsonData);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // A network failure here shows the AppUtils no-network prompt, while
                    // requestRank shows a fixed check-network text.
                    getView().showRankError(AppUtils.getNoNetworkPrompt());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * Same callback shape as requestRankByClass; the only differences are the fetchRankingList
     * call carrying classGuid and the error text.
     */
    private void requestRank(String userId, String classGuid, String userAppCode) {
        rankApi.fetchRankingList(getTitle(), userId, classGuid, userAppCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonData = response.body();
                LevelLogger.info("排行榜数据:", jsonData);
                parseRank(jsonData);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showRankError("请检查网络");
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    private void parseRank(String jsonData) {
        // requestActivityList is given the RankInfo class to parse into and getActivity() as the
        // owning activity. Results arrive in onNext as a plain Object, hence the cast.
        RxHelper.requestActivityList(jsonData, RankInfo.class, new ProgressObserver() {
            @Override
            public void onNext(Object obj) {
                RankInfo info = (RankInfo) obj;
                showRank(info);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null) {
                    getView().showRankError("解析数据出错");
                }
            }

            private void showRank(RankInfo info) {
                super.onNext(info);
                if (getView() != null) {
                    getView().showRank(info);
                    // An empty rank list is still shown, and then onRetry is called.
                    if (info.getRankList().size() == 0) {
                        getView().onRetry();
                    }
                }
            }

            // Messages passed in by RxHelper, as distinct from exceptions, are shown through the
            // same showRankError as network and parse errors.
            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (getView() != null) {
                    getView().showRankError(msg);
                }
            }
        }, getActivity());

    }
}
