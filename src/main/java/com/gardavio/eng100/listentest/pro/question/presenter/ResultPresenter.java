/*
 * Scores a finished set of answers and offers small helpers for the result screen: posting a
 * card-removal event on the default EventBus and storing a title in shared preferences. The two
 * report builders produce the same JSON-like string, one from question beans and one from
 * comma-separated answer strings. normalizeAnswers prepares such answer strings so that every slot
 * survives splitting.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.List;

public class ResultPresenter extends ActivityPresenter {

    public ResultPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    public void postAction(Fragment fragment, int action) {
        // The event carries the fragment and the action type; subscribers to
        // EventActionRemoveQuestionCard decide what the action means.
        EventActionRemoveQuestionCard event = new EventActionRemoveQuestionCard();
        event.setFragment(fragment);
        event.setType(action);
        EventBus.getDefault().post(event);
    }

    public void saveValue(String title) {
        // Overwrites any earlier value stored under PrefKeys.cacheName.
        SpUtils.putString(PrefKeys.cacheName, title);
    }

    public String buildReport(List<SampleQuestionInfo.TableBean.QuestionListBean> questionInfos, String title) {
        // Correctness comes from each bean's isCorrect flag, not from comparing answers here. A
        // bean that is not correct counts as wrong only when its selector answer is non-empty, and
        // unanswered is the remainder: 10 beans with 6 correct and 3 answered wrongly give 1
        // unanswered. An empty list makes the rate 0/0.
        int totalCount = questionInfos.size();
        int correctCount = 0;
        int wrongCount = 0;
        int noAnswerCount = 0;
        for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionInfos) {
            if (questionListBean.isCorrect()) {
                correctCount++;
            } else {
                if (!TextUtils.isEmpty(questionListBean.getSelectorAnswer())) {
                    wrongCount++;
                }
            }
        }
        noAnswerCount = totalCount - correctCount - wrongCount;

        DecimalFormat df = new DecimalFormat("#");
        String correctRateStr = df.format(correctCount * 1.0f / totalCount * 100);

        String result = "{\n" +
                "    \"CorrectCount\": " + correctCount + ",\n" +
                "    \"Title\": " + title + ",\n" +
                "    \"NoAnswerCount\": " + noAnswerCount + ",\n" +
                "    \"WrongCount\": " + wrongCount + ",\n" +
                "    \"CorrectRate\":" + correctRateStr +
                "}";

        return result;
    }

    public String buildReportFromAnswers(String rightAnswer, String selectorAnswer, String title) {
        int correctCount = 0;
        int wrongCount = 0;
        int noAnswerCount = 0;
        // Slots are paired by position after splitting on commas, and the right-answer count sets
        // the total. String.split drops trailing empty slots, so a selector string with fewer
        // slots throws ArrayIndexOutOfBoundsException. normalizeAnswers output keeps every slot as
        // a space instead. For example, right "A,B,C,D" and selector "A, ,C, " give 2 correct, 2
        // unanswered, 0 wrong and a rate of 50.
        String[] rightAnswers = rightAnswer.split(",");
        String[] selectorAnswers = selectorAnswer.split(",");
        for (int i = 0; i < rightAnswers.length; i++) {
            String riAnswer = rightAnswers[i];
            String seAnswer = selectorAnswers[i];
            if (riAnswer.equals(seAnswer)) {
                correctCount++;
            } else {
                if (TextUtils.isEmpty(seAnswer.trim())) {
                    noAnswerCount++;
                } else if (!riAnswer.equals(seAnswer)) {
                    wrongCount++;
                }
            }
        }


        DecimalFormat df = new DecimalFormat("#");
        String correctRateStr = df.format(correctCount * 1.0f / rightAnswers.length * 100);

        String result = "{\n" +
                "    \"CorrectCount\": " + correctCount + ",\n" +
                "    \"Title\": " + title + ",\n" +
                "    \"NoAnswerCount\": " + noAnswerCount + ",\n" +
                "    \"WrongCount\": " + wrongCount + ",\n" +
                "    \"CorrectRate\":" + correctRateStr +
                "}";

        return result;
    }

    /**
     * Keeps only the single character just before each comma and turns an empty slot into a space,
     * so answers longer than one character keep only their last letter. Every slot of origin is
     * kept, whatever the number of commas. An empty origin throws when the last character is read.
     */
    public String normalizeAnswers(String origin) {
        StringBuilder stringBuilder = new StringBuilder();
        // Trace for "A,,C,": the comma at 1 appends "A,", the comma at 2 follows a comma and
        // appends " ,", the comma at 4 appends "C,", and the trailing comma adds a space, giving
        // "A, ,C, ".
        for (int i = 0; i < origin.length(); i++) {
            String cha = origin.substring(i, i + 1);
            if (",".equals(cha)) {
                // A leading comma has no character before it, so the first slot is written as a
                // space.
                if (i == 0) {
                    stringBuilder.append(" ");
                    stringBuilder.append(",");
                } else {
                    String preCh = origin.substring(i - 1, i);
                    if (",".equals(preCh)) {
                        stringBuilder.append(" ");
                    } else {
                        stringBuilder.append(preCh);
                    }
                    stringBuilder.append(",");
                }
            }
        }
        // The final slot has no comma after it, so it is taken from the last character.
        String last = origin.substring(origin.length() - 1, origin.length());

        if (",".equals(last)) {
            stringBuilder.append(" ");
        } else {
            stringBuilder.append(last);
        }

        return stringBuilder.toString();
    }
}
