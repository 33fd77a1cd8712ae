/*
 * Turns a list of test sections into the data a question table screen needs: dealQuestionTableData
 * flattens them into one question list, queryPager maps a flat question position back to the index
 * of its section, and queryNoAnswerCount counts questions with no selected answer. Each method
 * does its work on an RxJava io thread inside Observable.create, then switches to the Android main
 * thread and hands the single result to the attached QuestionTableView. All three walk the
 * sections with the same skip rule, so a position taken from the flattened list lines up with the
 * section index queryPager returns.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.view.QuestionTableView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class QuestionTablePresenter extends BasePresenter<QuestionTableView> {

    public QuestionTablePresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Questions keep section order, so with two kept sections of 3 and 4 questions the result
     * holds 7 items, and the items at positions 3 to 6 belong to the second section.
     */
    public void dealQuestionTableData(List<SampleQuestionInfo.TableBean> questionInfoList) {
        Observable.create(new ObservableOnSubscribe<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SampleQuestionInfo.TableBean.QuestionListBean>> e) {
                try {
                    List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeanList = new ArrayList<>();
                    for (int i = 0; i < questionInfoList.size(); i++) {
                        //超过10个大题时跳过第1和第7个大题
                        if (questionInfoList.size() > 10 && (i == 0 || i == 6)) {
                            // This skip is repeated in queryPager and queryNoAnswerCount; if one
                            // copy changes and the others do not, flat positions and counts will
                            // refer to different questions.
                            continue;
                        }
                        SampleQuestionInfo.TableBean tableBean = questionInfoList.get(i);
                        questionListBeanList.addAll(tableBean.getQuestionList());
                    }
                    // Emitted once; an empty section list gives an empty question list, which
                    // still reaches the view.
                    e.onNext(questionListBeanList);
                } catch (Exception ex) {
                    // Any exception, such as a section whose question list is null, goes to
                    // onError, which only prints the trace, so the view gets no callback.
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SampleQuestionInfo.TableBean.QuestionListBean> questionListBeanList) {
                        // getView() is checked for null because the result arrives asynchronously,
                        // after this method has already returned.
                        if (getView() != null) {
                            getView().onQuestionTableData(questionListBeanList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void queryPager(List<SampleQuestionInfo.TableBean> questionInfoList, int position) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                try {
                    int questionCount = 0;
                    // When position is at or beyond the total number of kept questions, the loop
                    // ends without emitting, so onQuestionPage is not called.
                    for (int i = 0; i < questionInfoList.size(); i++) {
                        //超过10个大题时跳过第1和第7个大题
                        if (questionInfoList.size() > 10 && (i == 0 || i == 6)) {
                            continue;
                        }
                        SampleQuestionInfo.TableBean tableBean = questionInfoList.get(i);
                        List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = tableBean.getQuestionList();
                        questionCount += questionList.size();
                        // The first kept section whose running total exceeds position holds that
                        // question, and its index in the full input list is emitted, skipped
                        // sections included. With 12 sections of 5 questions, sections 0 and 6 are
                        // skipped, so positions 0 to 4 give 1, positions 5 to 9 give 2, and
                        // position 25 gives 7.
                        if (position < questionCount) {
                            e.onNext(i);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer page) {
                        if (getView() != null) {
                            getView().onQuestionPage(page);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void queryNoAnswerCount(List<SampleQuestionInfo.TableBean> questionInfoList) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                try {
                    int noAnswerCount = 0;
                    for (int i = 0; i < questionInfoList.size(); i++) {
                        //超过10个大题时跳过第1和第7个大题
                        if (questionInfoList.size() > 10 && (i == 0 || i == 6)) {
                            continue;
                        }
                        SampleQuestionInfo.TableBean tableBean = questionInfoList.get(i);
                        List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = tableBean.getQuestionList();
                        for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionList) {
                            String selectorAnswer = questionListBean.getSelectorAnswer();
                            // TextUtils.isEmpty treats both null and an empty string as
                            // unanswered; an answer made only of spaces counts as answered here.
                            if (TextUtils.isEmpty(selectorAnswer)) {
                                noAnswerCount++;
                            }
                        }
                    }
                    e.onNext(noAnswerCount);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer count) {
                        if (getView() != null) {
                            getView().onNoAnswerCount(count);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
