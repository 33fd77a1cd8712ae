/*
 * Grades special-training answers and prepares answer lists for display. Each public method runs
 * its work inside an RxHelper subscription tied to the activity's lifetime and passes the result
 * to the view through a ProgressObserver. The correct answers arrive as a JSON array of
 * SpecialRightAnswerInfo. The assign methods sort that array by its sort field, attach the user's
 * answers and re-serialise it, while the grade methods count matches and hand the count plus the
 * list to showRightAnswers. The two grade methods that take a TableBean also save a study record
 * with a whole-number percentage score before emitting.
 */
package com.gardavio.eng100.listentest.pro.special.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.bean.SpecialRightAnswerInfo;
import com.gardavio.eng100.listentest.pro.special.contract.SpecialAnswerView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpecialAnswerPresenter extends ActivityPresenter<SpecialAnswerView> {

    /**
     * Orders answers by their sort text read as a number, so "10" comes after "2" rather than
     * before it as it would in text order; surrounding spaces are trimmed first, and a blank or
     * non-numeric sort makes parseInt throw NumberFormatException.
     */
    private static final Comparator<SpecialRightAnswerInfo> BY_SORT = new Comparator<SpecialRightAnswerInfo>() {
        @Override
        public int compare(SpecialRightAnswerInfo o1, SpecialRightAnswerInfo o2) {
            String sortO1 = o1.getSort().trim();
            String sortO2 = o2.getSort().trim();
            return Integer.compare(Integer.parseInt(sortO1), Integer.parseInt(sortO2));
        }
    };

    public SpecialAnswerPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * 为答案分配用户选择的项
     */
    public void assignUserAnswers(final String rightAnswer, final List<String> userChoice) {
        // The parse, sort and re-serialise all happen inside the emitter before a single JSON
        // string is emitted, on a subscription bound to the activity.
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            List<SpecialRightAnswerInfo> answers = JsonHelper.parseJsonArray(rightAnswer, SpecialRightAnswerInfo.class);
            // Sorting before the loop lines up position i of userChoice with the answer holding
            // the i-th smallest sort value; userChoice needs at least as many entries as there are
            // answers, or get(i) throws IndexOutOfBoundsException.
            Collections.sort(answers, BY_SORT);
            for (int i = 0; i < answers.size(); i++) {
                answers.get(i).setUserAnswer(userChoice.get(i));
            }
            String json = JsonHelper.toJson(answers);
            emitter.onNext(json);
        }, new ProgressObserver<String>() {
            @Override
            public void onNext(String value) {
                handleJson(value);
            }

            // Hands the re-serialised answer list to the view's showError callback; the null check
            // skips it when no view is attached.
            public void handleJson(String json) {
                super.onNext(json);
                if (getView() != null) {
                    getView().showError(json);
                }
            }
        }, getActivity());
    }

    /**
     * 将用户的答案拼合成字符串
     */
    public void assignJoinedAnswers(final String rightAnswer, final List<String> userAnswer) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            List<SpecialRightAnswerInfo> answers = JsonHelper.parseJsonArray(rightAnswer, SpecialRightAnswerInfo.class);
            Collections.sort(answers, BY_SORT);
            // Stays empty when userAnswer has no entries, so every answer then gets an empty user
            // answer.
            String joinedAnswer = "";
            StringBuilder stringBuilder = new StringBuilder();
            for (String value : userAnswer) {
                stringBuilder.append(value).append(",");
            }
            // Drops the trailing comma the loop leaves behind, e.g. ["A", "C"] builds "A,C," and
            // becomes "A,C".
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                joinedAnswer = stringBuilder.toString();
            }
            // Unlike assignUserAnswers, every answer receives the same joined string, so the sort
            // only affects the order of the emitted JSON.
            for (int i = 0; i < answers.size(); i++) {
                answers.get(i).setUserAnswer(joinedAnswer);
            }
            String json = JsonHelper.toJson(answers);
            emitter.onNext(json);
        }, new ProgressObserver<String>() {
            @Override
            public void onNext(String value) {
                handleJson(value);
            }

            public void handleJson(String json) {
                super.onNext(json);
                if (getView() != null) {
                    getView().showError(json);
                }
            }
        }, getActivity());
    }

    /**
     * 批改试题并保存记录
     */
    public void gradeMultiAnswers(final String parentCode, final String bookCode,
                                  final String time, final SpecialItemInfo.TableBean tableBean) {
        // A one-element array lets the emitter lambda increment a counter that the observer reads
        // later, since a captured local must be effectively final.
        final int[] rightCount = {0};
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            List<SpecialRightAnswerInfo> range = JsonHelper.parseJsonArray(tableBean.getRightAnswer(), SpecialRightAnswerInfo.class);
            for (int i = 0; i < range.size(); i++) {
                SpecialRightAnswerInfo rightAnswerInfo = range.get(i);
                String answer = rightAnswerInfo.getAnswer();
                String userAnswer = rightAnswerInfo.getUserAnswer();
                // Items with no user answer, or with no correct answer, score nothing and are
                // skipped.
                if (!TextUtils.isEmpty(userAnswer)) {
                    if (!TextUtils.isEmpty(answer)) {
                        if (answer.contains(",")) {
                            String[] answers = answer.split("/");
                            boolean isRight = false;
                            for (String s : answers) {
                                if (!TextUtils.isEmpty(s) && userAnswer.contains(s.trim())) {
                                    isRight = true;
                                }
                            }
                            if (isRight) {
                                rightCount[0]++;
                            }
                        } else if (answer.contains("||")) {
                            String[] answers = answer.split("\\|\\|");
                            boolean isRight = false;
                            for (String s : answers) {
                                if (!TextUtils.isEmpty(s) && userAnswer.contains(s.trim())) {
                                    isRight = true;
                                }
                            }
                            if (isRight) {
                                rightCount[0]++;
                            }
                        } else {
                            if (answer.equals(userAnswer)) {
                                rightCount[0]++;
                            }
                        }
                    }
                }
            }
            String id = AppUtils.getUUID();
            String q_code = tableBean.getQCode();
            String extra = "";
            String title = tableBean.getTitleText();
            String book_code = tableBean.getBookCode();
            String q_type = tableBean.getQType();
            // Gives the percentage of items right, rounded to a whole number by the "#" pattern
            // with DecimalFormat's default half-even rounding: 2 of 3 right gives 66.666… and is
            // saved as "67".
            String score = new DecimalFormat("#").format(rightCount[0] * 1.0f / range.size() * 100f);
            // The record is written before the list is emitted, so the view only hears about
            // results after saving has returned.
            saveRecord(id, parentCode, q_code, extra, title, book_code, bookCode, q_type, time, score, tableBean);
            emitter.onNext(range);
        }, new ProgressObserver<List<SpecialRightAnswerInfo>>() {
            @Override
            public void onNext(List<SpecialRightAnswerInfo> value) {
                showResults(value);
            }

            public void showResults(List<SpecialRightAnswerInfo> data) {
                if (getView() != null) {
                    // Reads the counter filled in by the emitter lambda, which has finished by the
                    // time onNext delivers the list.
                    getView().showRightAnswers(rightCount[0], data);
                }
            }
        }, getActivity());
    }

    /**
     * 批改试题并保存记录，每个匹配的备选答案都计分
     */
    public void gradeContainsAnswers(final String parentCode, final String bookCode,
                                     final String time, final SpecialItemInfo.TableBean tableBean) {
        final int[] rightCount = {0};
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            List<SpecialRightAnswerInfo> range = JsonHelper.parseJsonArray(tableBean.getRightAnswer(), SpecialRightAnswerInfo.class);
            for (int i = 0; i < range.size(); i++) {
                SpecialRightAnswerInfo rightAnswerInfo = range.get(i);
                String answer = rightAnswerInfo.getAnswer();
                String userAnswer = rightAnswerInfo.getUserAnswer();
                // The user answer is not checked for emptiness here, and matching uses contains
                // without trimming.
                if (!TextUtils.isEmpty(answer)) {
                    if (answer.contains("||")) {
                        String[] answers = answer.split("\\|\\|");
                        // Every alternative found in the user's answer adds one, so one item can
                        // count more than once: answer "red||blue" with user answer "red and blue"
                        // adds 2.
                        for (String s : answers) {
                            if (!TextUtils.isEmpty(s) && userAnswer.contains(s)) {
                                rightCount[0]++;
                            }
                        }

                    } else {
                        if (userAnswer.contains(answer)) {
                            rightCount[0]++;
                        }
                    }
                }
            }
            String id = AppUtils.getUUID();
            String q_code = tableBean.getQCode();
            String title = tableBean.getTitleText();
            String extra = "";
            String book_code = tableBean.getBookCode();
            String q_type = tableBean.getQType();
            // Uses the same whole-number percentage as gradeMultiAnswers, computed from a count
            // that may include several hits per item.
            String score = new DecimalFormat("#").format(rightCount[0] * 1.0f / range.size() * 100f);
            saveRecord(id, parentCode, q_code, extra, title, book_code, bookCode, q_type, time, score, tableBean);
            emitter.onNext(range);
        }, new ProgressObserver<List<SpecialRightAnswerInfo>>() {
            @Override
            public void onNext(List<SpecialRightAnswerInfo> value) {
                showResults(value);
            }

            public void showResults(List<SpecialRightAnswerInfo> data) {
                if (getView() != null) {
                    getView().showRightAnswers(rightCount[0], data);
                }
            }
        }, getActivity());
    }

    /**
     * Serialises the whole TableBean to JSON and stores it with the other fields through a new
     * StudyRecordDao on the application context; the arguments reach saveQuestionRecord in the
     * order received.
     */
    public void saveRecord(String uuid, String parent_code, String q_code, String extra_to_fix,
                           String title, String book_code, String type, String q_type, String time, String score,
                           SpecialItemInfo.TableBean tableBean) {
        String json = JsonHelper.toJson(tableBean);
        Context context = AndroidUtils.getAppContext();
        StudyRecordDao dao = new StudyRecordDao(context);
        dao.saveQuestionRecord(uuid, parent_code, q_code, extra_to_fix, title, book_code, type, q_type, time, score, json);
    }

    /**
     * 按逗号拆分用户答案，逐项批改
     */
    public void gradeFillBlanks(final String rightAnswerJson, final String userAnswer) {
        final int[] rightCount = {0};
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            // String.split drops trailing empty pieces, so "cat,,dog" gives three entries
            // including a blank one, while "cat,dog," gives only two, leaving later items to the
            // else branch.
            String[] userAnswers = userAnswer.split(",");
            List<SpecialRightAnswerInfo> range = JsonHelper.parseJsonArray(rightAnswerJson, SpecialRightAnswerInfo.class);
            for (int i = 0; i < range.size(); i++) {
                SpecialRightAnswerInfo rightAnswerInfo = range.get(i);
                // Items beyond the number of user pieces get an empty user answer and score
                // nothing.
                if (userAnswers.length > i) {
                    rightAnswerInfo.setUserAnswer(userAnswers[i]);
                    if (!TextUtils.isEmpty(userAnswers[i])) {
                        // An item is right when its correct answer contains the user's piece as a
                        // substring, e.g. answer "apples" accepts "apple"; a blank piece is stored
                        // but never scored.
                        if (rightAnswerInfo.getAnswer().contains(userAnswers[i])) {
                            rightCount[0]++;
                        }
                    }
                } else {
                    rightAnswerInfo.setUserAnswer("");
                }
            }
            emitter.onNext(range);
        }, new ProgressObserver<List<SpecialRightAnswerInfo>>() {
            @Override
            public void onNext(List<SpecialRightAnswerInfo> value) {
                showResults(value);
            }

            public void showResults(List<SpecialRightAnswerInfo> data) {
                if (getView() != null) {
                    getView().showRightAnswers(rightCount[0], data);
                }
            }
        }, getActivity());
    }

    /**
     * 用同一个用户答案批改每一项
     */
    public void gradeSingleAnswer(final String rightAnswerJson, final String userAnswer) {
        final int[] rightCount = {0};
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            List<SpecialRightAnswerInfo> range = JsonHelper.parseJsonArray(rightAnswerJson, SpecialRightAnswerInfo.class);
            // An empty user answer leaves every item untouched and the count at zero, and the
            // unchanged list is still emitted.
            if (!TextUtils.isEmpty(userAnswer)) {
                for (int i = 0; i < range.size(); i++) {
                    SpecialRightAnswerInfo rightAnswerInfo = range.get(i);
                    rightAnswerInfo.setUserAnswer(userAnswer);
                    String answer = rightAnswerInfo.getAnswer();
                    if (!TextUtils.isEmpty(answer)) {
                        // Counts each "||" alternative that appears in the user's answer, so one
                        // item may add more than one; a plain answer counts once when contained.
                        if (answer.contains("||")) {
                            String[] answers = answer.split("\\|\\|");
                            for (String s : answers) {
                                if (userAnswer.contains(s)) {
                                    rightCount[0]++;
                                }
                            }
                        } else {
                            if (userAnswer.contains(answer)) {
                                rightCount[0]++;
                            }
                        }
                    }
                }
            }
            emitter.onNext(range);
        }, new ProgressObserver<List<SpecialRightAnswerInfo>>() {
            @Override
            public void onNext(List<SpecialRightAnswerInfo> value) {
                showResults(value);
            }

            public void showResults(List<SpecialRightAnswerInfo> data) {
                if (getView() != null) {
                    getView().showRightAnswers(rightCount[0], data);
                }
            }
        }, getActivity());
    }

}
