/*
 * Loads a question set for a question code and user code, choosing between a cached JSON copy and
 * a fresh download. It also flattens the parsed QuestionInfo into the table beans used by the
 * question pages. queryQuestionList reads the cache on an IO thread and uses it only when offline;
 * otherwise it calls downloadSample. A successful download body goes to initSyncParseJson, which
 * stores the data through InsertDao before parsing and delivering it. Failures fall back to a
 * cached copy where one exists and then report a message to LoadQuestionView. A separate pair of
 * methods removes an answer record on the server.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.db.QueryDB;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.view.LoadQuestionView;
import com.gardavio.eng100.listentest.pro.sample.model.DownloadSampleModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LoadQuestionPresenter extends BasePresenter<LoadQuestionView> {

    /**
     * Serves both the question download and the answer-record removal request.
     */
    private final DownloadSampleModel downloadModel;

    public LoadQuestionPresenter(AppCompatActivity context) {
        super(context);
        downloadModel = new DownloadSampleModel();
    }

    /**
     * 本地缓存仅在无网络时使用，否则重新下载试题
     *
     * @param QCode
     * @param UCode
     */
    public void queryQuestionList(String QCode, String titleAudio, String titleText, String UCode, String bookCode, String bookType, String bookTitle, String deviceToken) {
        // The database read runs on an IO scheduler and the result is observed on the main thread,
        // so the view calls in the observer below happen on the UI thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    QueryDB queryDB = new QueryDB(UIUtils.getContext());
                    String json = queryDB.querySampleJson(QCode, UCode);
                    // The cache is used only when it is non-empty and the network is down. In
                    // every other case an empty string is emitted, which the observer reads as a
                    // signal to download.
                    if (!TextUtils.isEmpty(json) && !NetUtils.isNetworkAvailable()) {
                        e.onNext(json);
                    } else {
                        e.onNext("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any database exception is routed to the observer's onError instead of
                    // onNext.
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String json) {
                        if (!TextUtils.isEmpty(json)) {
                            QuestionInfo questionInfo = GsonUtil.json2Bean(json, QuestionInfo.class);
                            if (getView() != null) {
                                getView().loadQuestionSuccess(questionInfo);
                            }
                        } else {
                            // Connectivity is checked again, now on the main thread. An empty
                            // result with no network means neither a cached copy nor a download is
                            // available, so the view gets a failure.
                            if (NetUtils.isNetworkAvailable()) {
                                downloadSample(QCode, titleAudio, titleText, UCode, bookCode, bookType, bookTitle, deviceToken);
                            } else {
                                if (getView() != null) {
                                    getView().loadQuestionFailure("请检查网络！");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // Repeats the cache read, this time on the main thread. A non-empty result
                        // is delivered as success, and the failure message below is sent in either
                        // case, so the view can receive both calls.
                        QueryDB queryDB = new QueryDB(UIUtils.getContext());
                        String json = queryDB.querySampleJson(QCode, UCode);
                        if (!TextUtils.isEmpty(json)) {
                            QuestionInfo questionInfo = GsonUtil.json2Bean(json, QuestionInfo.class);
                            if (getView() != null) {
                                getView().loadQuestionSuccess(questionInfo);
                            }
                        }
                        if (getView() != null) {
                            getView().loadQuestionFailure("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 下载试题接口
     *
     * @param qCode
     * @param uCode
     * @param deviceToken  设备token
     */
    public void downloadSample(final String qCode, String titleAudio, String titleText, final String uCode, String bookCode, String bookType, String bookTitle, String deviceToken) {
        // Only uCode, qCode and deviceToken go into the request. The title and book fields are
        // carried through to initSyncParseJson, which stores them with the downloaded data.
        downloadModel.downloadSample(uCode, qCode, deviceToken, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i(body);
                // The raw body is handed on unparsed; initSyncParseJson decides success from its
                // code.
                initSyncParseJson(qCode, titleAudio, titleText, uCode, bookCode, bookType, bookTitle, body);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A cached copy, if found, is parsed and handed to the view before the error message. Codes
                // 500 and 404 are reported as server errors, and every other code as a network
                // problem.
                int code = response.code();
                QueryDB queryDB = new QueryDB(UIUtils.getContext());
                String json = queryDB.querySampleJson(qCode, uCode);
                if (!TextUtils.isEmpty(json)) {
                    QuestionInfo questionInfo = GsonUtil.json2Bean(json, QuestionInfo.class);
                    if (getView() != null) {
                        getView().loadQuestionSuccess(questionInfo);
                    }
                }
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().loadQuestionFailure("服务器错误");
                    }
                } else {
                    if (getView() != null) {
                        getView().loadQuestionFailure("请检查网络");
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // Progress is shown when the request starts and hidden in onFinish.
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both the success and the error paths, closing the progress indicator
                // opened in onStart.
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }


    /**
     * 下载模拟试题解析
     *
     * @param qCode
     * @param body
     */
    private void initSyncParseJson(final String qCode, String titleAudio, String titleText, final String uCode, String bookCode, String bookType, String bookTitle, final String body) {
        // RxUtils.execute receives the producing lambda, the observer that consumes its emissions
        // and the activity.
        RxUtils.execute(e -> {
            try {
                BaseInfo base = GsonUtil.json2Bean(body, BaseInfo.class);
                // Only code "0000" leads to storing and parsing. The data field carries the
                // question set as a JSON string.
                if ("0000".equals(base.getCode())) {
                    String data = base.getData();
                    InsertDao insertDao = new InsertDao(UIUtils.getContext());
                    // Storing happens before parsing. If the data then fails to parse as
                    // QuestionInfo, it has already been written, and the exception reaches
                    // e.onError through the catch below.
                    insertDao.insertSample(qCode, titleAudio, titleText, uCode, bookType, bookCode, bookTitle, data);
                    QuestionInfo questionInfo = GsonUtil.json2Bean(data, QuestionInfo.class);
                    e.onNext(questionInfo);
                } else {
                    // This branch emits nothing to the observer. The message is posted with
                    // runOnUiThread so the view is touched on the UI thread whichever thread runs
                    // the lambda.
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                String msg = base.getMsg();
                                getView().loadQuestionFailure(msg);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Parse or insert errors go to the observer. The subclass below overrides only
                // onNext, so ObserverImpl's own onError handles them.
                e.onError(ex);
            }
        }, new ObserverImpl<QuestionInfo>() {
            @Override
            public void onNext(QuestionInfo questionInfo) {
                super.onNext(questionInfo);
                if (getView() != null) {
                    getView().loadQuestionSuccess(questionInfo);
                }
            }
        }, getContext());
    }


    /**
     * 改变数据
     * pager = index
     *
     * @param questionInfo
     * @return
     */
    public List<SampleQuestionInfo.TableBean> changeQuestionData(QuestionInfo questionInfo) {
        // Runs synchronously on the caller's thread. A null section, data or question list throws
        // NullPointerException from its for-each loop.
        List<SampleQuestionInfo.TableBean> table = new ArrayList<>();
        List<QuestionInfo.SectionBean> section = questionInfo.getSection();
        // page counts DataBean entries across all sections and is never reset per section, so
        // every question of one DataBean shares one pager value. With sections holding 2 and 3
        // data items, pager runs 0 and 1 for the first section and 2, 3 and 4 for the second.
        int page = 0;
        for (QuestionInfo.SectionBean sectionBean : section) {
            List<QuestionInfo.SectionBean.DataBean> datas = sectionBean.getData();
            for (QuestionInfo.SectionBean.DataBean dataBean : datas) {
                SampleQuestionInfo.TableBean tableBean = new SampleQuestionInfo.TableBean();
                tableBean.setSection(sectionBean.getSection());
                tableBean.setTopicCode(dataBean.getTopicCode());
                tableBean.setSortNum(dataBean.getSortNum());
                tableBean.setTopicAudio(dataBean.getTopicAudio());
                tableBean.setTitleText(dataBean.getTitleText());
                tableBean.setTitleAudio(dataBean.getTitleAudio());
                tableBean.setTopicTextPath(dataBean.getTopicTextPath());
                // This second setSection call replaces the value set from sectionBean, so the
                // stored section comes from the data bean.
                tableBean.setSection(dataBean.getSection());
                tableBean.setTopicText(dataBean.getTopicText());
                List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionList = dataBean.getQuestionList();
                List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeans = new ArrayList<>();
                for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionListBean : questionList) {
                    SampleQuestionInfo.TableBean.QuestionListBean questionBean = new SampleQuestionInfo.TableBean.QuestionListBean();
                    questionBean.setItemA(questionListBean.getItemA());
                    questionBean.setItemB(questionListBean.getItemB());
                    questionBean.setItemC(questionListBean.getItemC());
                    questionBean.setQuestionCode(questionListBean.getQuestionCode());
                    questionBean.setQPCode(questionListBean.getQPCode());
                    questionBean.setQuestionText(questionListBean.getQuestionText());
                    questionBean.setRightAnswer(questionListBean.getRightAnswer());
                    questionBean.setTCode(questionListBean.getTCode());
                    questionBean.setSortNum(questionListBean.getSortNum());
                    questionBean.setDescript(questionListBean.getDescript());
                    // The user's saved answer is copied in as the selected answer.
                    questionBean.setSelectorAnswer(questionListBean.getUserAnswer());
                    questionBean.setPager(page);

                    questionListBeans.add(questionBean);
                }
                tableBean.setQuestionList(questionListBeans);
                table.add(tableBean);
                // Incremented once per DataBean, after all of its questions have been copied.
                page++;
            }
        }
        return table;
    }

    public void removeQuestionAnswer(String workID, String ucode, String deviceToken) {
        // Offline means an immediate failure, with no request and no progress indicator.
        if (NetUtils.isNetworkAvailable()) {
            netRemoveQuestionAnswer(workID, ucode, deviceToken);
        } else {
            if (getView() != null) {
                getView().removeAnswerFailure("请检查网络！");
            }
        }
    }

    private void netRemoveQuestionAnswer(String workId, String ucode, String deviceToken) {
        downloadModel.removeQuestionRecord(getTag(), workId, ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // Code "0000" reports completion to the view; any other code passes the server's
                // msg as the failure text.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().removeAnswerFinish(true);
                    }
                } else {
                    if (getView() != null) {
                        getView().removeAnswerFailure(msg);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Request failures show a fixed message regardless of the response.
                super.onError(response);
                if (getView() != null) {
                    getView().removeAnswerFailure("访问出错！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the progress indicator opened in onStart once the request ends.
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }

}
