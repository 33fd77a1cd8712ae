/*
 * Fetches a user's study analysis through UserStatApi and shows its table in a DataListView.
 * loadStudyAnalyse checks the network and requestStudyAnalyse issues the request. Both the network
 * reply and any cached reply go to parseStudyAnalyse. That method uses
 * RxHelper.requestActivityList to build a StudyAnalyseInfo and hand its table to the view, with
 * loading shown in onStart and hidden in onFinish.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.bean.StudyAnalyseInfo;
import com.gardavio.eng100.listening.pro.mine.api.UserStatApi;

import java.util.List;

public class StudyAnalysePresenter extends ActivityPresenter<DataListView<StudyAnalyseInfo.TableBean>> {
    private final UserStatApi studyApi;

    public StudyAnalysePresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        studyApi = new UserStatApi();
    }

    /**
     * When offline, the view's loadUserInfo is called instead of sending the request.
     */
    public void loadStudyAnalyse(String userId, String egKey) {
        if (NetworkUtils.isNetworkConnected()) {
            requestStudyAnalyse(userId, egKey);
        } else if (getView() != null) {
            getView().loadUserInfo();
        }
    }

    private void requestStudyAnalyse(String userId, String egKey) {
        studyApi.fetchStatData(getTitle(), userId, egKey, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LevelLogger.info("学情分析json数据：", json);
                parseStudyAnalyse(json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showMessage(AppUtils.getNoNetworkPrompt());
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

            // OkGo calls onCacheSuccess when it serves a cached response, and that response is
            // parsed like a live one. As a result, showData can run once for the cached table and
            // again for the network reply.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String json = response.body();
                LevelLogger.info("book", json);
                parseStudyAnalyse(json);
            }
        });
    }

    private void parseStudyAnalyse(String json) {
        RxHelper.requestActivityList(json, StudyAnalyseInfo.class, new ProgressObserver() {
            @Override
            public void onNext(Object obj) {
                // The cast relies on requestActivityList having been given StudyAnalyseInfo.class.
                StudyAnalyseInfo info = (StudyAnalyseInfo) obj;
                showAnalyse(info);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (getView() != null) {
                    getView().showMessage("解析数据出错");
                }
            }

            // Calls super.onNext, then shows the table. An empty table is still shown and then
            // onRetry is called, for example for a user with no study records.
            private void showAnalyse(StudyAnalyseInfo info) {
                super.onNext(info);
                if (getView() != null) {
                    List<StudyAnalyseInfo.TableBean> table = info.getTable();
                    getView().showData(table);
                    if (table.size() == 0) {
                        getView().onRetry();
                    }
                }
            }

            // A message passed in by RxHelper is shown via showMessage, the same channel used for
            // network and parse errors.
            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (getView() != null) {
                    getView().showMessage(msg);
                }
            }
        }, getActivity());
    }
}
