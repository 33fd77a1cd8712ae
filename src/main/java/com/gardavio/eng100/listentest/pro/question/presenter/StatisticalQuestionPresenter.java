/*
 * Builds the statistics for a finished question set and handles two cleanup actions. Both
 * getChartsData overloads count correct, wrong and unanswered questions, round the correct rate to
 * a whole percent, and write the numbers into a hand-built JSON-style string. One overload counts
 * from question beans; the other compares two comma-separated answer strings slot by slot.
 * getStrSmelter rebuilds a comma-separated answer string so that empty slots hold a space.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.constant.Cache;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StatisticalQuestionPresenter extends BasePresenter {

    public StatisticalQuestionPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Posts on the default EventBus, so any subscriber registered for this event type receives the
     * fragment and the type.
     */
    public void removeFragment(Fragment fragment, int type) {
        EventActionRemoveQuestionCard eventBusObj = new EventActionRemoveQuestionCard();
        eventBusObj.setFragment(fragment);
        eventBusObj.setType(type);
        EventBus.getDefault().post(eventBusObj);
    }

    public void removeSharedRecord(String qCode) {
        SharePreferenceUtils.removeValue(Cache.CACHE_SHARED_NAME, qCode);
    }

    /**
     * Builds chart text. A question counts as unanswered when it is not correct and its selected
     * answer is empty. Title goes in as a quoted string.
     */
    public String getChartsData(List<SampleQuestionInfo.TableBean.QuestionListBean> questionBeanLists, String qTitle) {
        int wrong = 0;
        int correct = 0;
        int count = questionBeanLists.size();
        for (SampleQuestionInfo.TableBean.QuestionListBean questionListBean : questionBeanLists) {
            if (questionListBean.isCorrect()) {
                correct++;
            } else {
                String selectorAnswer = questionListBean.getSelectorAnswer();
                if (!TextUtils.isEmpty(selectorAnswer)) {
                    wrong++;
                }
            }
        }
        DecimalFormat df = new DecimalFormat("#");
        // DecimalFormat("#") rounds to a whole number using half-even rounding: 7 of 9 gives 77.78
        // and prints 78, while 1 of 8 gives 12.5 and prints 12.
        double p  = ((float)correct / (float)count) * 100;
        String rightFloat = df.format(p);
        // For example, 10 questions with 6 correct and 3 wrong leave 1 unanswered.
        int noAnswerCount = count - correct - wrong;
        String chartsDate = "{\n" +
                "    \"CorrectCount\": " + correct + ",\n" +
                "    \"Title\": \"" + qTitle + "\",\n" +
                "    \"NoAnswerCount\": " + noAnswerCount + ",\n" +
                "    \"WrongCount\": " + wrong + ",\n" +
                "    \"CorrectRate\":" + rightFloat + "" +
                "}";
        return chartsDate;
    }

    public String getChartsData(String rightAnswer, String userAnswer, String simpleTitle) {
        int wrong = 0;
        int correct = 0;
        int noAnswer = 0;
        // String.split drops trailing empty items, so userAnswer must still yield at least as many
        // items as rightAnswer; slots filled with a space, as getStrSmelter produces, are kept.
        String[] rightArr = rightAnswer.split(",");
        String[] userArr = userAnswer.split(",");
        for (int i = 0; i < rightArr.length; i++) {
            String userItem = userArr[i];
            String rightItem = rightArr[i];
            // Items are compared exactly, with no trimming, so " A" against "A" counts as wrong,
            // while a slot that trims to empty counts as no answer.
            if (rightItem.equals(userItem)) {
                correct++;
            } else if (!TextUtils.isEmpty(userItem.trim()) && !rightItem.equals(userItem)) {
                wrong++;
            } else {
                noAnswer++;
            }
        }
        DecimalFormat df = new DecimalFormat("#");
        double p  = ((float)correct / (float)rightArr.length) * 100;
        String rightFloat = df.format(p);
        String chartsDate = "{\n" +
                "    \"CorrectCount\": " + correct + ",\n" +
                "    \"Title\": \"" + simpleTitle + "\",\n" +
                "    \"NoAnswerCount\": " + noAnswer + ",\n" +
                "    \"WrongCount\": " + wrong + ",\n" +
                "    \"CorrectRate\":" + rightFloat + "" +
                "}";
        return chartsDate;
    }

    //重新拼接逗号分隔的答案，空位用空格补齐
    public String getStrSmelter(String str) {
        // Only the single character just before each comma is copied, so every slot is read as one
        // character: "AB,C" becomes "B, C", and ",B" becomes " , B".
        int dotCount = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            String currentIndex = str.substring(i, i + 1);
            if (",".equals(currentIndex)) {
                dotCount++;
                if (i == 0) {
                    sb.append(" ");
                    sb.append(",");
                } else {
                    String preIndex = str.substring(i - 1, i);
                    if (",".equals(preIndex)) {
                        sb.append(" ");
                    } else {
                        sb.append(preIndex);
                    }
                    sb.append(",");
                }
            }
        }

        // With fewer than 19 commas, one space is added before the last slot; with more than 19,
        // the comma written for the last comma is removed.
        if (dotCount < 19) {
            sb.append(" ");
        } else if (dotCount > 19) {
            sb.delete(sb.length() - 1, sb.length());
        }

        // The last character of str, or a space when str ends in a comma, fills the final slot; an
        // empty str throws StringIndexOutOfBoundsException here.
        String currentIndex = str.substring(str.length() - 1, str.length());
        if (",".equals(currentIndex)) {
            sb.append(" ");
        } else {
            sb.append(currentIndex);
        }
        return sb.toString();
    }
}
