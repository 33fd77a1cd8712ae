/*
 * Shows the text of one step of a question inside a pager. initOnce reads the Step, QPart, QCode
 * and Position arguments. onLoadComplete builds the step's text file path, using a subfolder when
 * the part is "4", and asks SpeechEvalPresenter to parse that file. showTitle splits the text it
 * receives on SPLIT_DELIMITER and drops empty pieces. It then either picks one or two pieces or
 * lists all of them, depending on the part code and position. Errors and empty data are shown
 * through the host activity's message.
 */
package com.wh.listen.talk.pro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.StringUtils;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.io.TalkPathHelper;
import com.wh.listen.talk.pro.presenter.SpeechEvalPresenter;
import com.wh.listen.talk.pro.view.ListenTalkDetailView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionPagerTextFragment extends BaseFragment implements ListenTalkDetailView {

    private QuestionInfo.PartInfo.StepInfo stepInfo;

    private TextView questionTextView;// 文本

    /**
     * This is the page index from the "Position" argument. It chooses the part "4" subfolder and
     * the text layout in showTitle.
     */
    private int position;// 位置
    private String partCode;
    private String questionCode;
    private String txtPath;

    private SpeechEvalPresenter presenter;

    @Override
    protected void initView(View rootView) {
        questionTextView = rootView.findViewById(R.id.tvQuestionText);
    }

    @Override
    protected void onDataLoaded() {
    }

    @Override
    protected void onLoadComplete() {
        //拼接题目文本文件路径并读取
        txtPath = stepInfo.getTxtPath();
        String filePath = TalkPathHelper.getFilePath(partCode, questionCode).concat(File.separator);
        // For part "4", positions 0–7 use PART_A_NAME, 8–19 use PART_B_NAME and 20 or higher use
        // PART_C_NAME. For example, position 12 reads from the PART_B_NAME folder. Other parts
        // read straight from the question folder.
        if ("4".equals(partCode)) {
            if (position < 8) {
                filePath = filePath.concat(TalkConstants.PART_A_NAME.concat(File.separator));
            } else if (position < 20) {
                filePath = filePath.concat(TalkConstants.PART_B_NAME.concat(File.separator));
            } else {
                filePath = filePath.concat(TalkConstants.PART_C_NAME.concat(File.separator));
            }
        }
        // The full path is the question folder, a separator, any part "4" subfolder with its
        // separator, and then the step's txtPath.
        presenter.parseResult(filePath.concat(txtPath));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listen_talk_question_pager_text;
    }

    @Override
    protected void initOnce() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If "Position" is missing, getInt returns 0, which counts as the first page for every
            // rule based on position.
            stepInfo = arguments.getParcelable("Step");
            partCode = arguments.getString("QPart");
            questionCode = arguments.getString("QCode");
            position = arguments.getInt("Position");
        }
    }

    @Override
    protected void createPresenter() {
        presenter = new SpeechEvalPresenter(hostActivity);
        attachPresenter(presenter, this);
    }

    @Override
    public void showTitle(String title) {
        // The font is loaded from assets again on every call.
        Typeface typeface = Typeface.createFromAsset(hostActivity.getAssets(), "font/LinLibertine_R.ttf");
        questionTextView.setTypeface(typeface);
        // Text is normalized for every part "2" page and for part "4" pages 8–19. That is the same
        // range that reads from the PART_B_NAME folder.
        if ("2".equals(partCode)) {
            title = StringUtils.normalizeText(title);
        } else if ("4".equals(partCode)) {
            if (position >= 8 && position < 20) {
                title = StringUtils.normalizeText(title);
            }
        }
        // String.split treats SPLIT_DELIMITER as a regular expression and drops trailing empty
        // strings. The loop below removes any other empty pieces.
        String[] strArray = title.split(TalkConstants.SPLIT_DELIMITER);
        //清除空串
        List<String> textList = new ArrayList<>();
        for (String str : strArray) {
            if (!TextUtils.isEmpty(str)) {
                textList.add(str);
            }
        }
        // Clearing first keeps a repeated call from adding its text after the old text.
        questionTextView.setText("");
        if ("2".equals(partCode)) {
            // Part "2" pages 3–5 show only the fourth piece, and pages 7–11 show the first two
            // pieces on two lines. The text must have at least four or two pieces, or get throws
            // IndexOutOfBoundsException.
            if (position == 3 || position == 4 || position == 5) {
                questionTextView.setText(textList.get(3));
                return;
            } else if (position == 7 || position == 8 || position == 9 ||
                    position == 10 || position == 11) {
                questionTextView.setText(textList.get(0).concat("\n").
                        concat(textList.get(1)));
                return;
            }
        } else if ("4".equals(partCode)) {
            // Part "4" repeats the part "2" rules shifted by 8: pages 11–13 match pages 3–5, and
            // pages 15–19 match pages 7–11.
            if (position == 11 || position == 12 || position == 13) {
                questionTextView.setText(textList.get(3));
                return;
            } else if (position == 15 || position == 16 || position == 17 ||
                    position == 18 || position == 19) {
                questionTextView.setText(textList.get(0).concat("\n").
                        concat(textList.get(1)));
                return;
            }
        }
        // Otherwise every piece goes on its own line. On part "3" pages 1 and 5 and part "4" pages
        // 21 and 25, a blank line follows the second piece. For example, "A","B","C" gives
        // "A\nB\n\nC\n". A part code outside "1" to "4" adds nothing.
        for (int i = 0; i < textList.size(); i++) {
            String str = textList.get(i);
            if ("1".equals(partCode)) {
                questionTextView.append(str + "\n");
            } else if ("2".equals(partCode)) {
                questionTextView.append(str + "\n");
            } else if ("3".equals(partCode)) {
                if (position == 1 || position == 5) {
                    if (i == 1) {
                        questionTextView.append(str + "\n\n");
                    } else {
                        questionTextView.append(str + "\n");
                    }
                } else {
                    questionTextView.append(str + "\n");
                }
            } else if ("4".equals(partCode)) {
                if (position < 8) {
                    questionTextView.append(str + "\n");
                } else if (position < 20) {
                    questionTextView.append(str + "\n");
                } else if (position == 21 || position == 25) {
                    if (i == 1) {
                        questionTextView.append(str + "\n\n");
                    } else {
                        questionTextView.append(str + "\n");
                    }
                } else {
                    questionTextView.append(str + "\n");
                }
            }
        }
    }

    @Override
    public void onAudioReady(String audioPath, String title) {
    }

    @Override
    public void showTip(String tip) {
        // The tip goes to the host activity's message display.
        hostActivity.showMessage(null, tip);
    }

    @Override
    public void loadUserInfo() {
        hostActivity.showMessage(null, "数据为空");
    }


    @Override
    public void onSelect(String questionCode) {

    }

    @Override
    public void onItemResult(int position, String result) {

    }

    @Override
    public void onSubmitResult(int position, String errorInfo, String faultInfo, Map<String, String> resultMap) {


    }

    @Override
    public void onShare(String answerInfo) {

    }
}
