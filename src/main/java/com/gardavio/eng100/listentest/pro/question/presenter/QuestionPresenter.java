/*
 * Loads a listening-test paper. It prefers the server whenever the device is online and falls back
 * to the locally cached paper JSON when offline or when the request fails. loadQuestion reads the
 * cache on an io thread, then on the main thread either shows the cached paper or calls
 * requestQuestion. A successful response body goes through parseQuestion, which stores the paper
 * via StudyRecordDao before showing it. toSectionTables reshapes a loaded QuestionInfo into one
 * table per data entry for paging, and submitAnswer with postAnswer sends the user's answers.
 * Results reach the QuestionInfoView only while getView() is non-null.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.rx.EmitterAction;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionInfoView;
import com.gardavio.eng100.listentest.pro.sample.api.QuestionPaperApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class QuestionPresenter extends ActivityPresenter<QuestionInfoView> {

    /**
     * Request helper used both for fetching a paper and for posting answers.
     */
    private final QuestionPaperApi sampleModel = new QuestionPaperApi();

    public QuestionPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    /**
     * Only paperCode and topicCode are used for the cache lookup here. The other codes are carried
     * through to requestQuestion and parseQuestion, so the fetched paper can be stored under them.
     */
    public void loadQuestion(final String paperCode, final String userCode, final String bookCode, final String topicCode, final String unitCode, final String sampleCode, final String departCode, final String title) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    String json = new LocalDbDao(AndroidUtils.getAppContext()).getSampleJson(paperCode, topicCode);
                    // The cache is used only when it is non-empty and the device is offline. When
                    // online, an empty string is emitted even if a cached copy exists, which makes
                    // the observer fetch a fresh paper.
                    if (!TextUtils.isEmpty(json) && !NetworkUtils.isNetworkConnected()) {
                        emitter.onNext(json);
                    } else {
                        emitter.onNext("");
                    }
                } catch (Exception e) {
                    // A failing cache read is forwarded to onError, which tries the same read
                    // again on the main thread.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        handleResult(value);
                    }

                    // An empty value means "go to the server". Connectivity is checked again on
                    // the main thread, so a device that came online after the io-thread check
                    // still sends a request. A device that is still offline gets a tip, and no
                    // paper is shown.
                    private void handleResult(String value) {
                        if (!TextUtils.isEmpty(value)) {
                            QuestionInfo questionInfo = JsonHelper.fromJson(value, QuestionInfo.class);
                            if (getView() != null) {
                                getView().showQuestion(questionInfo);
                            }
                        } else {
                            if (NetworkUtils.isNetworkConnected()) {
                                requestQuestion(paperCode, userCode, bookCode, topicCode, unitCode, sampleCode, departCode, title);
                            } else {
                                if (getView() != null) {
                                    getView().showTip("请检查网络！");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Whatever the cache holds is shown if it is non-empty. The parse-error
                        // tip is shown in every case, even after a cached paper has been
                        // displayed.
                        e.printStackTrace();
                        String json = new LocalDbDao(AndroidUtils.getAppContext()).getSampleJson(paperCode, topicCode);
                        if (!TextUtils.isEmpty(json)) {
                            QuestionInfo questionInfo = JsonHelper.fromJson(json, QuestionInfo.class);
                            if (getView() != null) {
                                getView().showQuestion(questionInfo);
                            }
                        }
                        if (getView() != null) {
                            getView().showTip("解析出错");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 从服务器加载样题
     */
    public void requestQuestion(final String paperCode, final String userCode, final String bookCode, final String topicCode, final String unitCode, final String sampleCode, final String departCode, final String title) {
        // The helper takes topicCode before paperCode, with title last.
        sampleModel.getQuestionData(topicCode, paperCode, title, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                // The raw body is logged at info level; all the codes are then handed on so
                // parseQuestion can store the paper under them.
                LevelLogger.info(result);
                parseQuestion(paperCode, userCode, bookCode, topicCode, unitCode, sampleCode, departCode, result);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On failure the cached JSON is parsed without an emptiness check, and whatever
                // JsonHelper returns for it is passed to showQuestion.
                String json = new LocalDbDao(AndroidUtils.getAppContext()).getSampleJson(paperCode, topicCode);
                QuestionInfo questionInfo = JsonHelper.fromJson(json, QuestionInfo.class);
                if (getView() != null) {
                    getView().showQuestion(questionInfo);
                }
                int code = response.code();
                // HTTP 500 and 404 get the server-error tip; any other failure code gets the
                // check-network tip.
                if (code == 500 || code == 404) {
                    if (getView() != null) {
                        getView().showTip("服务器错误");
                    }
                } else {
                    if (getView() != null) {
                        getView().showTip("请检查网络");
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // The loading indicator shown here is hidden in onFinish, which OkGo calls after
                // onSuccess or onError.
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

    private void parseQuestion(final String paperCode, final String userCode, final String bookCode, final String topicCode, final String unitCode, final String sampleCode, final String departCode, final String response) {
        // Runs through RxHelper.subscribeActivitySimple with a ProgressObserver bound to the
        // activity. On a code other than "0000" nothing is emitted, so the observer sees neither a
        // paper nor an error, and only the server message is shown.
        RxHelper.subscribeActivitySimple(new EmitterAction<QuestionInfo>() {
            @Override
            public void emit(ObservableEmitter<QuestionInfo> emitter) {
                try {
                    BaseInfo baseInfo = JsonHelper.fromJson(response, BaseInfo.class);
                    String c = baseInfo.getCode();
                    if ("0000".equals(c)) {
                        // The data is saved through StudyRecordDao before it is parsed, so a paper
                        // that then fails to parse is still stored and the failure goes to
                        // onError.
                        String result = baseInfo.getData();
                        // 本地化
                        new StudyRecordDao(AndroidUtils.getAppContext()).saveSampleTitle(paperCode, userCode, bookCode, topicCode, sampleCode, unitCode, departCode, result);
                        QuestionInfo questionInfo = JsonHelper.fromJson(result, QuestionInfo.class);
                        emitter.onNext(questionInfo);
                    } else {
                        // The tip is posted with runOnUiThread, so the view is touched on the main
                        // thread whichever thread emit runs on.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    String msg = baseInfo.getMsg();
                                    getView().showTip(msg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or a failing save ends in the ProgressObserver's onError.
                    emitter.onError(e);
                }
            }
        }, new ProgressObserver<QuestionInfo>() {
            @Override
            public void onNext(QuestionInfo value) {
                // super.onNext lets ProgressObserver do its own handling before the paper is
                // shown.
                super.onNext(value);
                if (getView() != null) {
                    getView().showQuestion(value);
                }
            }
        }, getActivity());
    }

    /**
     * Produces one TableBean per data entry, in section order and then data order, and copies each
     * question into a new QuestionListBean. pager is a running table index across all sections, so
     * each question records the position of its table. For example, two data entries in section 0
     * and three in section 1 give pagers 0 to 4.
     */
    public List<SampleQuestionInfo.TableBean> toSectionTables(QuestionInfo questionInfo) {
        List<SampleQuestionInfo.TableBean> tableBeans = new ArrayList<>();
        List<QuestionInfo.SectionBean> sections = questionInfo.getSection();
        int pager = 0;
        for (QuestionInfo.SectionBean section : sections) {
            List<QuestionInfo.SectionBean.DataBean> data = section.getData();
            for (QuestionInfo.SectionBean.DataBean dataBean : data) {
                SampleQuestionInfo.TableBean tableBean = new SampleQuestionInfo.TableBean();
                tableBean.setSection(section.getSection());
                tableBean.setTopicCode(dataBean.getTopicCode());
                tableBean.setSortNum(dataBean.getSortNum());
                tableBean.setTopicAudio(dataBean.getTopicAudio());
                tableBean.setTitleText(dataBean.getTitleText());
                tableBean.setTitleAudio(dataBean.getTitleAudio());
                tableBean.setTopicTextPath(dataBean.getTopicTextPath());
                // This second setSection overwrites the value set from the section, so the table
                // keeps the data entry's own section value.
                tableBean.setSection(dataBean.getSection());
                tableBean.setTopicText(dataBean.getTopicText());
                // 还是只把question和answer提取出来，可以重新构造。
                List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questions = dataBean.getQuestionList();
                List<SampleQuestionInfo.TableBean.QuestionListBean> questionBeans = new ArrayList<>();
                for (QuestionInfo.SectionBean.DataBean.QuestionListBean questionsBean : questions) {
                    SampleQuestionInfo.TableBean.QuestionListBean questionListBean =
                            new SampleQuestionInfo.TableBean.QuestionListBean();
                    questionListBean.setItemA(questionsBean.getItemA());
                    questionListBean.setItemB(questionsBean.getItemB());
                    questionListBean.setItemC(questionsBean.getItemC());
                    questionListBean.setQuestionCode(questionsBean.getQuestionCode());
                    questionListBean.setQPCode(questionsBean.getQPCode());
                    questionListBean.setQuestionText(questionsBean.getQuestionText());
                    questionListBean.setRightAnswer(questionsBean.getRightAnswer());
                    questionListBean.setTCode(questionsBean.getTCode());
                    questionListBean.setSortNum(questionsBean.getSortNum());
                    questionListBean.setDescript(questionsBean.getDescript());
                    // The user's saved answer becomes the selector answer, which the report and
                    // card presenters read when counting answered and unanswered questions.
                    questionListBean.setSelectorAnswer(questionsBean.getUserAnswer());
                    questionListBean.setPager(pager);
                    questionBeans.add(questionListBean);
                }
                tableBean.setQuestionList(questionBeans);
                tableBeans.add(tableBean);
                pager++;
            }
        }

        return tableBeans;
    }

    /**
     * When offline, nothing is sent and the view receives the check-network text through
     * showAnswer.
     */
    public void submitAnswer(String paperCode, String userCode, String answerInfo) {
        if (NetworkUtils.isNetworkConnected()) {
            postAnswer(paperCode, userCode, answerInfo);
        } else {
            if (getView() != null) {
                getView().showAnswer("请检查网络！");
            }
        }
    }

    private void postAnswer(String paperCode, String userCode, String answerInfo) {
        // getTitle() from ActivityPresenter is passed first, followed by the paper code, the user
        // code and the answer string.
        sampleModel.resetAnswer(getTitle(), paperCode, userCode, answerInfo, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                String c = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                // On code "0000" the view only gets setLoading(true). Any other code shows the
                // server msg through showAnswer, the same channel used for the offline and failure
                // texts.
                if ("0000".equals(c)) {
                    if (getView() != null) {
                        getView().setLoading(true);
                    }
                } else {
                    if (getView() != null) {
                        getView().showAnswer(msg);
                    }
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
            public void onError(Response<String> response) {
                // A request failure shows a fixed error text; unlike requestQuestion, there is no
                // cached fallback here.
                super.onError(response);
                if (getView() != null) {
                    getView().showAnswer("访问出错！");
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

}
