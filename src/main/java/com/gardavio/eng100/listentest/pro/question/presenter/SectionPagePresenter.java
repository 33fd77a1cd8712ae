/*
 * Works over the paged answer-card tables on an io thread and reports results to a
 * QuestionCardView on the main thread. All three methods apply the same skip rule, leaving out
 * tables 0 and 6 when there are more than ten tables. Because of this, the flat list from
 * collectQuestions, the position mapping in findTableIndex and the count from countUnanswered all
 * refer to the same questions. Errors in the background work are forwarded to onError, where they
 * are only printed.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionCardView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SectionPagePresenter extends ActivityPresenter<QuestionCardView> {

    public SectionPagePresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    public void collectQuestions(final List<SampleQuestionInfo.TableBean> tableBeans) {
        // Concatenates the question lists of every table that is not skipped, in table order.
        // addAll adds the same bean references, so the flat list shares its question objects with
        // the tables.
        Observable.create(new ObservableOnSubscribe<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SampleQuestionInfo.TableBean.QuestionListBean>> emitter) {
                try {
                    List<SampleQuestionInfo.TableBean.QuestionListBean> list = new ArrayList<>();
                    for (int i = 0; i < tableBeans.size(); i++) {
                        // The skip applies only above ten tables. With eleven tables, indexes 0
                        // and 6 are left out and the other nine contribute questions; with ten or
                        // fewer, every table is used.
                        if (tableBeans.size() > 10) {
                            if (i == 0 || i == 6) {
                                continue;
                            }
                        }
                        SampleQuestionInfo.TableBean tableBean = tableBeans.get(i);
                        List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = tableBean.getQuestionList();
                        list.addAll(questionList);
                    }
                    emitter.onNext(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SampleQuestionInfo.TableBean.QuestionListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SampleQuestionInfo.TableBean.QuestionListBean> value) {
                        handleList(value);
                    }

                    private void handleList(List<SampleQuestionInfo.TableBean.QuestionListBean> value) {
                        getView().showQuestionList(value);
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

    /**
     * 在TableBeans中根据当前的position获得对应的tableBean位置
     *
     * @param tableBeans
     * @param currentItem
     */
    public void findTableIndex(final List<SampleQuestionInfo.TableBean> tableBeans, final int currentItem) {
        // currentItem is a position in the flat list built by collectQuestions. A running total of
        // question counts is kept, and the index of the first table whose total exceeds
        // currentItem is emitted. For example, with three tables of 3, 4 and 2 questions,
        // currentItem 5 fails at total 3 and passes at total 7, giving 1. The emitted index counts
        // skipped tables too, so it addresses tableBeans directly.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                try {
                    int num = 0;
                    for (int i = 0; i < tableBeans.size(); i++) {
                        if (tableBeans.size() > 10) {
                            if (i == 0 || i == 6) {
                                continue;
                            }
                        }
                        SampleQuestionInfo.TableBean tableBean = tableBeans.get(i);
                        List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = tableBean.getQuestionList();
                        num += questionList.size();
                        if (currentItem < num) {
                            emitter.onNext(i);

                            // Returning stops the scan at the first match. If currentItem is at or
                            // past the total, nothing is emitted and setCurrentIndex is not
                            // called.
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer value) {
                        handleIndex(value);
                    }

                    private void handleIndex(Integer value) {
                        getView().setCurrentIndex(value);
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

    public void countUnanswered(List<SampleQuestionInfo.TableBean> tableBeans) {
        // Counts questions with a null or empty selector answer across the tables that are not
        // skipped, and passes that count to setSelectedIndex.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                try {
                    int unansweredCount = 0;
                    for (int i = 0; i < tableBeans.size(); i++) {
                        if (tableBeans.size() > 10) {
                            if (i == 0 || i == 6) {
                                continue;
                            }
                        }
                        SampleQuestionInfo.TableBean tableBean = tableBeans.get(i);
                        List<SampleQuestionInfo.TableBean.QuestionListBean> questionList = tableBean.getQuestionList();
                        for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionList) {
                            String selectorAnswer = questionListBean.getSelectorAnswer();
                            if (TextUtils.isEmpty(selectorAnswer)) {
                                unansweredCount++;
                            }
                        }
                    }

                    // The count is emitted once and the stream is not completed.
                    emitter.onNext(unansweredCount);

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer value) {
                        handleCount(value);
                    }

                    private void handleCount(Integer value) {
                        if (getView() != null) {
                            getView().setSelectedIndex(value);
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
