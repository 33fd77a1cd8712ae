/*
 * Loads a unit's listening questions from the server, or offline from a SharedPreferences copy,
 * and hands them to a SpecialListView. Both paths go through parseQuestion, which parses the body
 * on an IO thread, numbers every question in order, caches bodies that came from the network, and
 * delivers the result or the server's message on the main thread. readTextFile is a separate
 * helper that reads a GBK-encoded text file.
 */
package com.wh.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFileHelper;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.request.ListenSpecialRequest;
import com.wh.listen.special.view.SpecialListView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;

public class QuestionPresenter extends ActivityPresenter<SpecialListView> {
    /**
     * Set on each load; cacheQuestion uses it to call onLoadStart only when an offline load finds
     * no cache.
     */
    private boolean online;
    private ListenSpecialRequest request;

    public QuestionPresenter(AppCompatActivity activity) {
        super(activity);
        request = new ListenSpecialRequest();
    }

    /**
     * Unlike the type list, the cache is read only when offline; when online, only the network
     * request runs.
     */
    public void loadQuestion(String codeId, String softId, String gradeCode) {
        if (NetworkUtils.isNetworkConnected()) {
            online = true;
            requestQuestion(codeId, softId, gradeCode);
        } else {
            online = false;
            cacheQuestion(codeId, "");
        }
    }

    /**
     * Non-empty data is stored under codeId followed by listenSpecialQuestionCache; empty data
     * reads that key back and parses it. A whitespace-only value counts as missing.
     */
    private void cacheQuestion(String codeId, String data) {
        if (!TextUtils.isEmpty(data)) {
            SpUtils.saveString(PrefKeys.cacheName, codeId.concat(PrefKeys.listenSpecialQuestionCache), data);
        } else {
            String cache = SpUtils.getString(PrefKeys.cacheName, codeId.concat(PrefKeys.listenSpecialQuestionCache));
            if (!TextUtils.isEmpty(cache) && !TextUtils.isEmpty(cache.trim())) {
                parseQuestion(codeId, 0, cache);
            } else {
                if (getView() != null && !online) {
                    getView().onLoadStart();
                }
            }
        }
    }

    private void requestQuestion(final String codeId, String softId, String gradeCode) {
        request.getSpecialQuestion(getTitle(), codeId, softId, gradeCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LevelLogger.info("listenTalk", body);
                // Flag 1 marks a network body, so parseQuestion caches it once the code is "0000";
                // cached bodies pass 0.
                parseQuestion(codeId, 1, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().onErrorMessage(AppUtils.getNoNetworkPrompt());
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

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                String body = response.body();
                LevelLogger.info("loadSpecialType", body);
                parseQuestion(codeId, 1, body);
            }
        });
    }

    private void parseQuestion(String codeId, int onSuccess, String body) {
        // Collects the server message on the failure path, so onComplete can hand it to the view
        // on the main thread.
        StringBuilder builder = new StringBuilder();
        Observable.create((ObservableOnSubscribe<ListenSpecialQuestion>) e -> {
            try {
                BaseInfo baseInfo = com.gardavio.eng100.base.utils.JsonHelper.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                // Only a "0000" code leads to parsing the data field; any other code skips
                // straight to reporting the message.
                if ("0000".equals(code)) {
                    ListenSpecialQuestion question = com.gardavio.eng100.base.utils.JsonHelper.fromJson(baseInfo.getData(), ListenSpecialQuestion.class);
                    // Numbers questions from 1 across all topics without restarting at each one;
                    // topics with 2 and 3 questions give 1, 2, then 3, 4, 5.
                    int index = 0;
                    List<ListenSpecialQuestion.TopicListBean> topics = question.getTopicList();
                    for (ListenSpecialQuestion.TopicListBean topic : topics) {
                        List<ListenSpecialQuestion.TopicListBean.QuestionListBean> questions = topic.getQuestionList();
                        for (ListenSpecialQuestion.TopicListBean.QuestionListBean q : questions) {
                            index++;
                            q.setSortNum(String.valueOf(index));
                        }
                    }
                    if (onSuccess == 1) {
                        cacheQuestion(codeId, body);
                    }
                    // The success path emits onNext without onComplete, so onComplete is reached
                    // only from the non-"0000" branch.
                    e.onNext(question);
                } else {
                    String message = baseInfo.getMsg();
                    builder.append(message);
                    e.onComplete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A parse failure, including a missing topic or question list, goes to onError,
                // and the view shows "解析出错".
                e.onError(ex);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        ListenSpecialQuestion question = (ListenSpecialQuestion) o;
                        showQuestion(question);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            getView().onErrorMessage("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (getView() != null) {
                            // Shows the message collected on the failure path; it is empty when
                            // the server sent none.
                            getView().onErrorMessage(builder.toString());
                        }
                    }

                    public void showQuestion(ListenSpecialQuestion question) {
                        if (getView() != null) {
                            getView().onDataLoaded(question);
                            if (question == null) {
                                getView().onRetry();
                            }
                        }
                    }
                });
    }

    /**
     * Reads the file as GBK text and returns an empty string when an IOException occurs, so
     * callers cannot tell a failed read from an empty file.
     */
    public String readTextFile(String dir) {
        String body = "";
        try {
            body = TextFileHelper.readFileGbk(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }
}
