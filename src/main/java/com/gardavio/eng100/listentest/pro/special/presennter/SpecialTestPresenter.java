/*
 * Scores and records listening-test answers, where the correct answers arrive as a JSON array of
 * SpecialRightAnswerInfo items. Six of its methods parse that JSON inside an RxUtils.execute
 * callback and then merge in or compare the user's answers. They pass the outcome to the attached
 * SpecialTestView through loadResult or getResult, and skip the call when no view is attached. The
 * save methods build JSON for loadResult, the get methods score and store a record through
 * saveQuestionRecord, and the parse methods only score. Counters live in one-element arrays, so
 * the callback that fills them and the observer that reads them share one value.
 */
package com.gardavio.eng100.listentest.pro.special.presennter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.gardavio.eng100.listentest.bean.SpecialItemInfo;
import com.gardavio.eng100.listentest.bean.SpecialRightAnswerInfo;
import com.gardavio.eng100.listentest.pro.special.view.SpecialTestView;

import io.reactivex.ObservableEmitter;
import com.gardavio.eng100.base.utils.rxjava.RxCallback;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpecialTestPresenter extends BasePresenter<SpecialTestView> {

    /**
     * Shared ordering for both save methods, so user answers are attached in sort order rather
     * than in JSON order. Integer.compare is used instead of subtracting the parsed values, which
     * could overflow when they are far apart.
     */
    private static final Comparator<SpecialRightAnswerInfo> BY_SORT = new Comparator<SpecialRightAnswerInfo>() {
        @Override
        public int compare(SpecialRightAnswerInfo o1, SpecialRightAnswerInfo o2) {
            String sort1 = o1.getSort().trim();
            String sort2 = o2.getSort().trim();
            // This comparator orders by ascending sort value. Every sort value must parse
            // as an int after trimming, or parseInt throws.
            return Integer.compare(Integer.parseInt(sort1), Integer.parseInt(sort2));
        }
    };

    public SpecialTestPresenter(AppCompatActivity context) {
        super(context);
    }


    /**
     * 按顺序将用户答案填入每道题，并生成结果json
     */
    public void saveResult(final String rightAnswer, final List<String> userAnswers) {
        RxUtils.execute(new RxCallback<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                List<SpecialRightAnswerInfo> specialRightAnswerInfos = GsonUtil.parseJsonArrayWithGson(rightAnswer, SpecialRightAnswerInfo.class);
                //按照sort排序
                Collections.sort(specialRightAnswerInfos, BY_SORT);

                // Answers are paired by position after sorting, so the item with the lowest sort
                // gets userAnswers.get(0). userAnswers needs at least as many entries as there are
                // items, or get(i) throws IndexOutOfBoundsException; extra entries are ignored.
                for (int i = 0; i < specialRightAnswerInfos.size(); i++) {
                    SpecialRightAnswerInfo specialRightAnswerInfo = specialRightAnswerInfos.get(i);
                    specialRightAnswerInfo.setUserAnswer(userAnswers.get(i));
                }

                String json = GsonUtil.bean2Json(specialRightAnswerInfos);
                e.onNext(json);
            }
        }, new ObserverImpl<String>() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                // The view may be detached by the time the result arrives, so loadResult is called
                // only while getView() is non-null.
                if (getView() != null) {
                    getView().loadResult(s);
                }
            }
        }, getContext());
    }

    /**
     * 将全部用户答案用逗号拼接后填入每道题，并生成结果json
     */
    public void saveParseResult(final String rightAnswer, final List<String> userAnswers) {
        RxUtils.execute(new RxCallback<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                List<SpecialRightAnswerInfo> specialRightAnswerInfos = GsonUtil.parseJsonArrayWithGson(rightAnswer, SpecialRightAnswerInfo.class);
                //按照sort排序
                Collections.sort(specialRightAnswerInfos, BY_SORT);

                // Each answer is appended with a trailing comma, and the last character is then
                // dropped. For example, ["A","C"] becomes "A,C". An empty list leaves sb empty, so
                // userAnswer stays "".
                String userAnswer = "";
                StringBuilder sb = new StringBuilder();
                for (String user : userAnswers) {
                    sb.append(user).append(",");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    userAnswer = sb.toString();
                }

                // Unlike saveResult, every item receives the same joined string, so the number of
                // user answers need not match the number of items.
                for (int i = 0; i < specialRightAnswerInfos.size(); i++) {
                    SpecialRightAnswerInfo specialRightAnswerInfo = specialRightAnswerInfos.get(i);
                    specialRightAnswerInfo.setUserAnswer(userAnswer);
                }

                String json = GsonUtil.bean2Json(specialRightAnswerInfos);
                e.onNext(json);
            }
        }, new ObserverImpl<String>() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                if (getView() != null) {
                    getView().loadResult(s);
                }
            }
        }, getContext());
    }

    //计算考试成绩（每题答对一次计一分）并保存记录
    public void getTestResult(final String ucode, final String bookTitle, final String bookCate, final SpecialItemInfo.TableBean specialTestBean) {
        // A one-element array lets the anonymous callback update the count through a final
        // reference. onNext later reads the total that subscribe built up.
        final int[] rightCount = {0};

        RxUtils.execute(new RxCallback<List<SpecialRightAnswerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SpecialRightAnswerInfo>> e) {
                String rightAnswer = specialTestBean.getRightAnswer();
                List<SpecialRightAnswerInfo> specialRightAnswerInfos = GsonUtil.parseJsonArrayWithGson(rightAnswer, SpecialRightAnswerInfo.class);

                for (int i = 0; i < specialRightAnswerInfos.size(); i++) {
                    SpecialRightAnswerInfo specialRightAnswerInfo = specialRightAnswerInfos.get(i);
                    String answer = specialRightAnswerInfo.getAnswer();
                    String userAnswer = specialRightAnswerInfo.getUserAnswer();
                    // Items whose correct answer or user answer is empty score nothing. Each item
                    // adds at most one point, because any matching alternative only sets the index
                    // flag, which is checked once.
                    if (!TextUtils.isEmpty(userAnswer) && !TextUtils.isEmpty(answer)) {
                        // When the stored answer contains a comma, it is split on "/", and each
                        // trimmed, non-empty piece is searched for inside the user answer.
                        if (answer.contains(",")) {
                            String[] dotAnswers = answer.split("/");
                            boolean index = false;
                            for (String str : dotAnswers) {
                                if (!TextUtils.isEmpty(str) && userAnswer.contains(str.trim())) {
                                    index = true;
                                }
                            }
                            if (index) {
                                rightCount[0]++;
                            }
                        } else if (answer.contains("||")) {
                            String[] dotAnswers = answer.split("\\|\\|");
                            boolean index = false;
                            for (String str : dotAnswers) {
                                if (!TextUtils.isEmpty(str) && userAnswer.contains(str.trim())) {
                                    index = true;
                                }
                            }
                            if (index) {
                                rightCount[0]++;
                            }
                        } else {
                            // Without a separator, the match is exact and case-sensitive, with no
                            // trimming.
                            if (answer.equals(userAnswer)) {
                                rightCount[0]++;
                            }
                        }
                    }

                }
                String recordID = AppUtils.getUUID();
                DecimalFormat df = new DecimalFormat("#");
                // Multiplying by 1f makes the division floating point. For 2 of 3 this gives
                // 66.67, which format "#" rounds to "67". An empty list gives 0/0, which is NaN
                // rather than an exception.
                double p = rightCount[0] * 1f / specialRightAnswerInfos.size() * 100;
                String rightP = df.format(p);

                // The record is written before the list is emitted, so it is stored even when no
                // view is attached.
                saveQuestionRecord(recordID, ucode, specialTestBean.getQCode(), "", specialTestBean.getTitleText(),
                        specialTestBean.getBookCode(), bookTitle, specialTestBean.getQType(), bookCate, rightP, specialTestBean);
                e.onNext(specialRightAnswerInfos);
            }
        }, new ObserverImpl<List<SpecialRightAnswerInfo>>() {
            @Override
            public void onNext(List<SpecialRightAnswerInfo> rightAnswer) {
                if (getView() != null) {
                    // getResult receives the raw count, not the percentage stored in the record.
                    getView().getResult(rightCount[0], rightAnswer);
                }
            }
        }, getContext());
    }

    //计算考试成绩（每个匹配的答案计一分）并保存记录
    public void getTestModifyResult(final String ucode, final String bookTitle, final String bookCate, final SpecialItemInfo.TableBean specialTestBean) {
        final int[] rightCount = {0};

        RxUtils.execute(new RxCallback<List<SpecialRightAnswerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SpecialRightAnswerInfo>> e) {
                String rightAnswer = specialTestBean.getRightAnswer();
                List<SpecialRightAnswerInfo> specialRightAnswerInfos = GsonUtil.parseJsonArrayWithGson(rightAnswer, SpecialRightAnswerInfo.class);

                for (int i = 0; i < specialRightAnswerInfos.size(); i++) {
                    SpecialRightAnswerInfo specialRightAnswerInfo = specialRightAnswerInfos.get(i);
                    String answer = specialRightAnswerInfo.getAnswer();
                    String userAnswer = specialRightAnswerInfo.getUserAnswer();
                    // Only the correct answer is checked for emptiness here, and the user answer
                    // is searched with contains without trimming.
                    if (!TextUtils.isEmpty(answer)) {
                        if (answer.contains("||")) {
                            String[] dotAnswers = answer.split("\\|\\|");
                            // Every alternative found adds a point, so one item can score more
                            // than once. For example, "cat||dog" against "cat and dog" adds two,
                            // so the count and the stored percentage can exceed the number of
                            // items.
                            for (String str : dotAnswers) {
                                if (!TextUtils.isEmpty(str) && userAnswer.contains(str)) {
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
                String recordID = AppUtils.getUUID();
                DecimalFormat df = new DecimalFormat("#");
                double p = rightCount[0] * 1f / specialRightAnswerInfos.size() * 100;
                String rightP = df.format(p);

                saveQuestionRecord(recordID, ucode, specialTestBean.getQCode(), specialTestBean.getTitleText(), "",
                        specialTestBean.getBookCode(), bookTitle, specialTestBean.getQType(), bookCate, rightP, specialTestBean);

                e.onNext(specialRightAnswerInfos);
            }
        }, new ObserverImpl<List<SpecialRightAnswerInfo>>() {
            @Override
            public void onNext(List<SpecialRightAnswerInfo> rightAnswer) {
                if (getView() != null) {
                    getView().getResult(rightCount[0], rightAnswer);
                }
            }
        }, getContext());
    }

    //将考试成绩保存到本地数据库
    public void saveQuestionRecord(String recordID, String uCode, String qCode, String titleAudio, String titleText, String bookCode,
                                   String bookTitle, String bookType, String bookCate, String rightP, SpecialItemInfo.TableBean specialTestBean) {
        // The whole question bean is serialized to JSON and stored with the record, next to the
        // percentage string.
        String json = GsonUtil.bean2Json(specialTestBean);
        // A new InsertDao is built on the context from UIUtils.getContext() for each save. This
        // runs inside the Rx callbacks of both get methods.
        InsertDao insertDao = new InsertDao(UIUtils.getContext());
        insertDao.insertSampleRecord(recordID, uCode, qCode, titleAudio, titleText, bookCode, bookTitle, bookType,
                bookCate, rightP, json);
    }

    //按逗号拆分用户答案，逐题判断考试结果
    public void parseTestResult(final String rightAnswer, final String userAnswer) {
        final int[] count = {0};
        RxUtils.execute(new RxCallback<List<SpecialRightAnswerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SpecialRightAnswerInfo>> e) {
                // split drops trailing empty strings, so "A,,C," yields ["A","","C"]. The empty
                // middle entry is stored on its item but does not score.
                String[] user = userAnswer.split(",");
                List<SpecialRightAnswerInfo> specialRightAnswerInfos = GsonUtil.parseJsonArrayWithGson(rightAnswer, SpecialRightAnswerInfo.class);
                // Items keep their JSON order because nothing is sorted here, and item i takes
                // user[i]. Items past the end of user get an empty answer.
                for (int i = 0; i < specialRightAnswerInfos.size(); i++) {
                    SpecialRightAnswerInfo specialRightAnswerInfo = specialRightAnswerInfos.get(i);
                    if (user.length > i) {
                        specialRightAnswerInfo.setUserAnswer(user[i]);
                        // The item scores when its correct answer contains the user's entry as a
                        // substring; for example, entry "B" matches answer "B" and also "AB".
                        if (!TextUtils.isEmpty(user[i]) && specialRightAnswerInfo.getAnswer().contains(user[i])) {
                            count[0]++;
                        }
                    } else {
                        specialRightAnswerInfo.setUserAnswer("");
                    }
                }
                e.onNext(specialRightAnswerInfos);
            }
        }, new ObserverImpl<List<SpecialRightAnswerInfo>>() {
            @Override
            public void onNext(List<SpecialRightAnswerInfo> rightAnswer) {
                if (getView() != null) {
                    getView().getResult(count[0], rightAnswer);
                }
            }
        }, getContext());
    }

    //用整段用户答案匹配每道题的答案，判断考试结果
    public void parseModifyTestResult(final String rightAnswer, final String userAnswer) {
        final int[] count = {0};
        RxUtils.execute(new RxCallback<List<SpecialRightAnswerInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SpecialRightAnswerInfo>> e) {
                List<SpecialRightAnswerInfo> specialRightAnswerInfos = GsonUtil.parseJsonArrayWithGson(rightAnswer, SpecialRightAnswerInfo.class);
                // An empty userAnswer leaves the items as parsed and the count at zero.
                if (!TextUtils.isEmpty(userAnswer)) {
                    for (int i = 0; i < specialRightAnswerInfos.size(); i++) {
                        SpecialRightAnswerInfo specialRightAnswerInfo = specialRightAnswerInfos.get(i);
                        // Every item is given the whole user answer string, not one piece of it.
                        specialRightAnswerInfo.setUserAnswer(userAnswer);
                        String answer = specialRightAnswerInfo.getAnswer();
                        if (!TextUtils.isEmpty(answer)) {
                            // As in getTestModifyResult, each contained alternative adds one
                            // point, so a single item can score more than once.
                            if (answer.contains("||")) {
                                String[] an = answer.split("\\|\\|");
                                for (String res : an) {
                                    if (userAnswer.contains(res)) {
                                        count[0]++;
                                    }
                                }
                            } else {
                                if (userAnswer.contains(answer)) {
                                    count[0]++;
                                }
                            }
                        }

                    }
                }
                e.onNext(specialRightAnswerInfos);
            }
        }, new ObserverImpl<List<SpecialRightAnswerInfo>>() {
            @Override
            public void onNext(List<SpecialRightAnswerInfo> rightAnswer) {
                if (getView() != null) {
                    getView().getResult(count[0], rightAnswer);
                }
            }
        }, getContext());
    }

}
