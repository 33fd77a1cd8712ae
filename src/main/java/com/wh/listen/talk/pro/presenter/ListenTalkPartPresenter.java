/*
 * Loads a listen-and-talk test's structure, builds score results, uploads answers and deletes
 * local recordings, and reports each outcome to a ListenTalkPartView. Most work goes through
 * RxHelper.subscribeActivityUntilDestroy. A lambda builds one value and passes it to the emitter,
 * and a ProgressObserver subclass forwards it to the view. Every view call is guarded by a
 * getView() null check, so a detached view is skipped. Test structure comes from a Config.xml on
 * disk (readPartInfos) or an XML URL (loadQuestion), and buildResult merges it with the scoring
 * JSON and with text read from disk or over HTTP via fetchText. uploadAnswer posts the answer JSON
 * and chains into deleteAnswerFiles only when the reply code is "0000".
 */
package com.wh.listen.talk.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFileHelper;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.wh.listen.talk.bean.ListenTalkResultInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.io.QuestionXmlParser;
import com.wh.listen.talk.io.TalkPathHelper;
import com.wh.listen.talk.pro.api.OralQuestionApi;
import com.wh.listen.talk.pro.view.ListenTalkPartView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The presenter keeps no per-test state apart from the API client. Each public method takes the
 * test id, type, paths or JSON it needs as arguments. buildResult accepts either null or an
 * already parsed QuestionInfo, such as the one loadQuestion hands to the view.
 */
public class ListenTalkPartPresenter extends ActivityPresenter<ListenTalkPartView> {

    /**
     * The client for the answer-reset request is created once in the constructor and is used only
     * by uploadAnswer.
     */
    private final OralQuestionApi api;

    public ListenTalkPartPresenter(AppCompatActivity activity) {
        super(activity);
        api = new OralQuestionApi();
    }

    /**
     * Parses the Config.xml inside basePath and returns its part list; for basePath "/x/test" the
     * file read is "/x/test/Config.xml", because a separator is always added before the file name.
     * Both callers run it inside an emitter lambda.
     */
    private List<QuestionInfo.PartInfo> readPartInfos(String basePath) {
        QuestionInfo questionInfo = QuestionXmlParser.parseQuestionFile(basePath.concat(File.separator).concat("Config.xml"));
        return questionInfo.getPartInfos();
    }

    /**
     * Reads the part list of a locally stored test and passes it to the view's showData. The
     * lambda emits exactly one value; the loading indicator is shown in onSubscribe and hidden in
     * onComplete.
     */
    public void loadPartInfos(final String basePath) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> emitter.onNext(readPartInfos(basePath)), new ProgressObserver<List<QuestionInfo.PartInfo>>() {

            // Loading is shown as soon as the subscription is made, before Config.xml is read.
            @Override
            public void onSubscribe(Disposable disposable) {
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onNext(List<QuestionInfo.PartInfo> partInfos) {
                showPartInfos(partInfos);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showMessage("");
            }

            @Override
            public void onComplete() {
                if (getView() != null) getView().hideLoading();
            }

            void showPartInfos(List<QuestionInfo.PartInfo> partInfos) {
                if (getView() != null) getView().showData(partInfos);
            }
        }, getActivity());
    }

    /**
     * Builds a ListenTalkResultInfo for one part of a test and sends it to the view's showResult.
     * Types "1" and "3" yield one question from the last step and the PartA or PartC section of
     * jsonString. Type "2" yields eight questions from fixed step positions and the PartB section.
     * Any other type emits a result on which no setter was called. A null questionInfo means
     * Config.xml and text files are read from disk under basePath; a non-null one supplies the
     * parts, and texts are fetched over HTTP by fetchText with basePath as the URL prefix.
     */
    public void buildResult(final String modeType, final String type, final String testId, final String jsonString,
                            final String fullScore, final String externalPath, final QuestionInfo questionInfo) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            try {
                // A non-empty externalPath is used unchanged as the prefix for every relative name
                // below, so it must carry its own trailing separator, or a trailing slash when it
                // is a URL.
                String basePath = externalPath;
                ListenTalkResultInfo resultInfo = new ListenTalkResultInfo();
                List<QuestionInfo.PartInfo> partInfos;
                QuestionInfo.PartInfo partInfo;
                List<QuestionInfo.PartInfo.StepInfo> stepInfos;
                OralAnswerInfoBean answerInfoBean;
                OralAnswerInfoBean.InfoBean infoBean;
                // Collects the questions in display order; it is attached to resultInfo only in
                // the type branches below.
                List<ListenTalkResultInfo.Question> resultQuestions = new ArrayList<>();
                OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean;
                List<OralAnswerInfoBean.InfoBean.QuestionListBean> questionListBeans;
                List<String> strings;
                ListenTalkResultInfo.Question resultQuestion = null;
                String recordAudio;
                // Without modeType "1", the folder is TalkPathHelper.getFilePath(type, testId).
                // With modeType "1", the folder is getFilePath("", testId) plus a part subfolder
                // picked by type: "1" adds PART_A_NAME, "2" adds PART_B_NAME, "3" adds
                // PART_C_NAME, and any other type keeps the bare folder. For example, modeType "1"
                // with type "3" gives getFilePath("", testId) + separator + PART_C_NAME +
                // separator. Every path built here ends with a separator.
                if (TextUtils.isEmpty(basePath)) {
                    basePath = TalkPathHelper.getFilePath(type, testId).concat(File.separator);
                    if ("1".equals(modeType)) {
                        basePath = TalkPathHelper.getFilePath("", testId).concat(File.separator);
                        if ("1".equals(type)) {
                            basePath = basePath.concat(TalkConstants.PART_A_NAME).concat(File.separator);
                        } else if ("2".equals(type)) {
                            basePath = basePath.concat(TalkConstants.PART_B_NAME).concat(File.separator);
                        } else if ("3".equals(type)) {
                            basePath = basePath.concat(TalkConstants.PART_C_NAME).concat(File.separator);
                        }
                    }
                }
                // When a QuestionInfo is passed in, the disk read is skipped entirely and its
                // parts are used as given.
                if (questionInfo == null) {
                    partInfos = readPartInfos(basePath);
                } else {
                    partInfos = questionInfo.getPartInfos();
                }
                // Only the first part is used. An empty part list throws IndexOutOfBoundsException
                // here, and the catch at the end turns it into onError.
                partInfo = partInfos.get(0);
                stepInfos = partInfo.getStepInfos();
                // Types "1" and "3" take the reference answer from the last step. Its answerTxt
                // names a text file and its answerPath names an audio file, both relative to
                // basePath.
                if ("1".equals(type) || "3".equals(type)) {
                    answerInfoBean = JsonHelper.fromJson(jsonString, OralAnswerInfoBean.class);
                    QuestionInfo.PartInfo.StepInfo stepInfo = stepInfos.get(stepInfos.size() - 1);
                    String answer = stepInfo.getAnswerTxt();
                    // The read source follows questionInfo: fetchText over HTTP when it was
                    // supplied, a UTF-8 file on disk otherwise. An empty answerTxt is left as it
                    // is, and splitToList then fails on it. A null value throws
                    // NullPointerException, and an empty string gives an empty list whose get(0)
                    // throws; either way the result goes to onError.
                    if (questionInfo != null) {
                        if (!TextUtils.isEmpty(answer)) {
                            answer = fetchText(basePath.concat(answer));
                        }
                    } else {
                        if (!TextUtils.isEmpty(answer))
                            answer = TextFileHelper.readFileWithCharset(basePath.concat(answer), "utf-8");
                    }
                    // Only the first non-empty piece of the answer file becomes the original text
                    // and the question's answer text; later pieces are ignored in this branch.
                    String answerENGText = splitToList(answer).get(0);
                    resultInfo.setOrginalText(answerENGText);
                    String answerAudio = stepInfo.getAnswerPath();
                    // An empty answerPath is passed through untouched rather than becoming
                    // basePath alone. The overall result and the single question share this same
                    // audio path.
                    if (!TextUtils.isEmpty(answerAudio)) answerAudio = basePath.concat(answerAudio);
                    resultInfo.setAudioPath(answerAudio);
                    resultQuestion = new ListenTalkResultInfo.Question();
                    resultQuestion.setAnswerAudio(answerAudio);
                    resultQuestion.setAnswerENGText(answerENGText);
                    // Type "1" reads the PartA section and uses only entry 0 of its question list.
                    // From that entry it copies the details, the five sub-scores of its
                    // scoreDetail and the wave times, next to the part's total score and level.
                    if ("1".equals(type)) {
                        infoBean = answerInfoBean.getPartA().getInfo();
                        questionListBeans = infoBean.getQuestionList();
                        resultQuestion.setDetails(questionListBeans.get(0).getDetails());
                        resultInfo.setScore(infoBean.getScore());
                        resultInfo.setsLevel(infoBean.getSLevel());
                        resultInfo.setFullScore(fullScore);
                        questionListBean = questionListBeans.get(0);
                        OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean scoreDetailBean = questionListBean.getScoreDetail();
                        resultInfo.setAccuracy(scoreDetailBean.getAccuracy());
                        resultInfo.setIntegrity(scoreDetailBean.getIntegrity());
                        resultInfo.setRhythm(scoreDetailBean.getRhythm());
                        resultInfo.setFluency(scoreDetailBean.getFluency());
                        resultInfo.setPron(scoreDetailBean.getPron());
                        resultInfo.setWaveTimes(questionListBean.getWaveTimes());

                        // The record path prefers the filePath stored in the answer JSON and falls
                        // back to basePath plus fileName when that is empty. Every question in
                        // types "2" and "3" uses the same rule.
                        recordAudio = questionListBean.getFilePath();

                        if (TextUtils.isEmpty(recordAudio)) {
                            recordAudio = basePath.concat(questionListBean.getFileName());
                        }

                        resultQuestion.setRecordAudio(recordAudio);
                        resultQuestion.setWaveTimes(questionListBean.getWaveTimes());
                    } else if ("3".equals(type)) {
                        infoBean = answerInfoBean.getPartC().getInfo();
                        resultInfo.setScore(infoBean.getScore());
                        resultInfo.setsLevel(infoBean.getSLevel());
                        resultInfo.setFullScore(fullScore);
                        questionListBean = infoBean.getQuestionList().get(0);

                        recordAudio = questionListBean.getFilePath();

                        if (TextUtils.isEmpty(recordAudio)) {
                            recordAudio = basePath.concat(questionListBean.getFileName());
                        }

                        resultQuestion.setRecordAudio(recordAudio);
                        resultQuestion.setWaveTimes(questionListBean.getWaveTimes());
                        resultInfo.setWaveTimes(questionListBean.getWaveTimes());
                    }
                    // Exactly one question is added in these two types, so the list always has
                    // size one here.
                    resultQuestions.add(resultQuestion);
                    resultInfo.setQuestionList(resultQuestions);
                } else if ("2".equals(type)) {
                    String originalText;
                    String q1TextValue, q2TextValue, q3TextValue;
                    if (questionInfo == null) {
                        // originalText is stored in the result as read. Every other text in this
                        // branch later passes through decodeUrl and splitToList before use.
                        originalText = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(1).getTextPath()));
                        q1TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(3).getTxtPath()));
                        q2TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(7).getTxtPath()));
                        q3TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(11).getTxtPath()));
                    } else {
                        originalText = fetchText(basePath.concat(stepInfos.get(1).getTextPath()));
                        q1TextValue = fetchText(basePath.concat(stepInfos.get(3).getTxtPath()));
                        q2TextValue = fetchText(basePath.concat(stepInfos.get(7).getTxtPath()));
                        q3TextValue = fetchText(basePath.concat(stepInfos.get(11).getTxtPath()));
                    }
                    // The answer texts of the three asking steps are read but not used
                    if (questionInfo == null) {
                        TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(4).getAnswerTxt()));
                        TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(8).getAnswerTxt()));
                        TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(12).getAnswerTxt()));
                    } else {
                        fetchText(basePath.concat(stepInfos.get(4).getAnswerTxt()));
                        fetchText(basePath.concat(stepInfos.get(8).getAnswerTxt()));
                        fetchText(basePath.concat(stepInfos.get(12).getAnswerTxt()));
                    }

                    // These five texts feed results 4 to 8, and the same steps' wav files become
                    // their question audio.
                    String q1QuestionValue, q2QuestionValue, q3QuestionValue, q4QuestionValue, q5QuestionValue;
                    if (questionInfo == null) {
                        q1QuestionValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(16).getTextPath()));
                        q2QuestionValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(19).getTextPath()));
                        q3QuestionValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(22).getTextPath()));
                        q4QuestionValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(25).getTextPath()));
                        q5QuestionValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(28).getTextPath()));
                    } else {
                        q1QuestionValue = fetchText(basePath.concat(stepInfos.get(16).getTextPath()));
                        q2QuestionValue = fetchText(basePath.concat(stepInfos.get(19).getTextPath()));
                        q3QuestionValue = fetchText(basePath.concat(stepInfos.get(22).getTextPath()));
                        q4QuestionValue = fetchText(basePath.concat(stepInfos.get(25).getTextPath()));
                        q5QuestionValue = fetchText(basePath.concat(stepInfos.get(28).getTextPath()));
                    }

                    String v1AudioValue, v2AudioValue, v3AudioValue;
                    String q1AudioValue, q2AudioValue, q3AudioValue, q4AudioValue, q5AudioValue;

                    // Audio paths are plain concatenations with no emptiness check, so a step
                    // without a wav path yields basePath alone.
                    v1AudioValue = basePath.concat(stepInfos.get(5).getWavPath());
                    v2AudioValue = basePath.concat(stepInfos.get(9).getWavPath());
                    v3AudioValue = basePath.concat(stepInfos.get(13).getWavPath());
                    q1AudioValue = basePath.concat(stepInfos.get(16).getWavPath());
                    q2AudioValue = basePath.concat(stepInfos.get(19).getWavPath());
                    q3AudioValue = basePath.concat(stepInfos.get(22).getWavPath());
                    q4AudioValue = basePath.concat(stepInfos.get(25).getWavPath());
                    q5AudioValue = basePath.concat(stepInfos.get(28).getWavPath());

                    basePath.concat(TalkConstants.PART_B_ASK1_FILE);
                    basePath.concat(TalkConstants.PART_B_ASK2_FILE);
                    basePath.concat(TalkConstants.PART_B_ASK3_FILE);
                    basePath.concat(TalkConstants.PART_B_QUESTION1_FILE);
                    basePath.concat(TalkConstants.PART_B_QUESTION2_FILE);
                    basePath.concat(TalkConstants.PART_B_QUESTION3_FILE);
                    basePath.concat(TalkConstants.PART_B_QUESTION4_FILE);
                    basePath.concat(TalkConstants.PART_B_QUESTION5_FILE);

                    // a1 to a5 sit two steps after their question steps: 18 after 16, 21 after 19,
                    // and so on up to 30 after 28.
                    String v1TextValue, v2TextValue, v3TextValue;
                    String a1TextValue, a2TextValue, a3TextValue, a4TextValue, a5TextValue;
                    if (questionInfo == null) {
                        v1TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(5).getTextPath()));
                        v2TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(9).getTextPath()));
                        v3TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(13).getTextPath()));

                        a1TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(18).getAnswerTxt()));
                        a2TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(21).getAnswerTxt()));
                        a3TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(24).getAnswerTxt()));
                        a4TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(27).getAnswerTxt()));
                        a5TextValue = TextFileHelper.readFileUtf8(basePath.concat(stepInfos.get(30).getAnswerTxt()));
                    } else {
                        v1TextValue = fetchText(basePath.concat(stepInfos.get(5).getTextPath()));
                        v2TextValue = fetchText(basePath.concat(stepInfos.get(9).getTextPath()));
                        v3TextValue = fetchText(basePath.concat(stepInfos.get(13).getTextPath()));

                        a1TextValue = fetchText(basePath.concat(stepInfos.get(18).getAnswerTxt()));
                        a2TextValue = fetchText(basePath.concat(stepInfos.get(21).getAnswerTxt()));
                        a3TextValue = fetchText(basePath.concat(stepInfos.get(24).getAnswerTxt()));
                        a4TextValue = fetchText(basePath.concat(stepInfos.get(27).getAnswerTxt()));
                        a5TextValue = fetchText(basePath.concat(stepInfos.get(30).getAnswerTxt()));
                    }

                    ListenTalkResultInfo.Question resultQuestion1, resultQuestion2, resultQuestion3, resultQuestion4, resultQuestion5,
                            resultQuestion6, resultQuestion7, resultQuestion8;
                    answerInfoBean = JsonHelper.fromJson(jsonString, OralAnswerInfoBean.class);
                    // Only the PartB section is read. Its question list must hold at least eight
                    // entries, which are taken in order as results 1 to 8; fewer entries make a
                    // later get throw and the whole build fail.
                    infoBean = answerInfoBean.getPartB().getInfo();
                    int perFScore = 0;
                    // perFScore is each question's share of fullScore, truncated by int division.
                    // If parseFloorInt returns 20, each of the eight questions gets 20 / 8 = 2, so
                    // the shares sum to 16. An empty fullScore leaves every share at 0.
                    if (!TextUtils.isEmpty(fullScore)) perFScore = NumberFormatUtils.parseFloorInt(fullScore) / 8;
                    resultInfo.setFullScore(fullScore);
                    resultInfo.setScore(infoBean.getScore());
                    resultInfo.setsLevel(infoBean.getSLevel());

                    questionListBeans = infoBean.getQuestionList();

                    // Results 1 to 3 pair score entries 0 to 2 with q1 to q3TextValue. After
                    // decodeUrl and splitToList, piece 2 becomes QuestionENGText and piece 3
                    // becomes QuestionCHText, so each of these files needs at least four non-empty
                    // pieces; with only three, get(3) throws and the whole result fails.
                    questionListBean = questionListBeans.get(0);
                    resultQuestion1 = new ListenTalkResultInfo.Question();
                    strings = splitToList(TextFormatUtils.decodeUrl(q1TextValue));
                    resultQuestion1.setQuestionCHText(strings.get(3));
                    resultQuestion1.setQuestionENGText(strings.get(2));
                    resultQuestion1.setAnswerAudio(v1AudioValue);
                    recordAudio = questionListBean.getFilePath();
                    if (TextUtils.isEmpty(recordAudio)) recordAudio = basePath.concat(questionListBean.getFileName());
                    resultQuestion1.setRecordAudio(recordAudio);
                    // The answer text is the first non-empty piece of the matching v text file,
                    // and the answer audio comes from the same step (5, 9 or 13).
                    resultQuestion1.setAnswerENGText(splitToList(TextFormatUtils.decodeUrl(v1TextValue)).get(0));
                    resultQuestion1.setFullScore(String.valueOf(perFScore));
                    resultQuestion1.setScore(questionListBean.getScore());
                    resultQuestion1.setWaveTimes(questionListBean.getWaveTimes());
                    resultQuestions.add(resultQuestion1);

                    questionListBean = questionListBeans.get(1);
                    resultQuestion2 = new ListenTalkResultInfo.Question();
                    strings = splitToList(TextFormatUtils.decodeUrl(q2TextValue));
                    resultQuestion2.setQuestionCHText(strings.get(3));
                    resultQuestion2.setQuestionENGText(strings.get(2));
                    resultQuestion2.setAnswerAudio(v2AudioValue);
                    recordAudio = questionListBean.getFilePath();
                    if (TextUtils.isEmpty(recordAudio)) recordAudio = basePath.concat(questionListBean.getFileName());
                    resultQuestion2.setRecordAudio(recordAudio);
                    resultQuestion2.setAnswerENGText(splitToList(TextFormatUtils.decodeUrl(v2TextValue)).get(0));
                    resultQuestion2.setFullScore(String.valueOf(perFScore));
                    resultQuestion2.setScore(questionListBean.getScore());
                    resultQuestion2.setWaveTimes(questionListBean.getWaveTimes());
                    resultQuestions.add(resultQuestion2);

                    questionListBean = questionListBeans.get(2);
                    resultQuestion3 = new ListenTalkResultInfo.Question();
                    strings = splitToList(TextFormatUtils.decodeUrl(q3TextValue));
                    resultQuestion3.setQuestionCHText(strings.get(3));
                    resultQuestion3.setQuestionENGText(strings.get(2));
                    resultQuestion3.setAnswerAudio(v3AudioValue);
                    recordAudio = questionListBean.getFilePath();
                    if (TextUtils.isEmpty(recordAudio)) recordAudio = basePath.concat(questionListBean.getFileName());
                    resultQuestion3.setRecordAudio(recordAudio);
                    resultQuestion3.setAnswerENGText(splitToList(TextFormatUtils.decodeUrl(v3TextValue)).get(0));
                    resultQuestion3.setFullScore(String.valueOf(perFScore));
                    resultQuestion3.setScore(questionListBean.getScore());
                    resultQuestion3.setWaveTimes(questionListBean.getWaveTimes());
                    resultQuestions.add(resultQuestion3);

                    // Results 4 to 8 pair score entries 3 to 7 with the five question steps. They
                    // set question audio instead of answer audio and use only piece 2 of the
                    // question text, so these files need at least three non-empty pieces.
                    questionListBean = questionListBeans.get(3);
                    resultQuestion4 = new ListenTalkResultInfo.Question();
                    strings = splitToList(TextFormatUtils.decodeUrl(q1QuestionValue));
                    resultQuestion4.setQuestionENGText(strings.get(2));
                    resultQuestion4.setQuestionAudio(q1AudioValue);
                    recordAudio = questionListBean.getFilePath();
                    if (TextUtils.isEmpty(recordAudio)) recordAudio = basePath.concat(questionListBean.getFileName());
                    resultQuestion4.setRecordAudio(recordAudio);
                    resultQuestion4.setAnswerENGText(splitToList(TextFormatUtils.decodeUrl(a1TextValue)).get(0));
                    resultQuestion4.setFullScore(String.valueOf(perFScore));
                    resultQuestion4.setScore(questionListBean.getScore());
                    resultQuestion4.setWaveTimes(questionListBean.getWaveTimes());
                    resultQuestions.add(resultQuestion4);

                    questionListBean = questionListBeans.get(4);
                    resultQuestion5 = new ListenTalkResultInfo.Question();
                    strings = splitToList(TextFormatUtils.decodeUrl(q2QuestionValue));
                    resultQuestion5.setQuestionENGText(strings.get(2));
                    resultQuestion5.setQuestionAudio(q2AudioValue);
                    recordAudio = questionListBean.getFilePath();
                    if (TextUtils.isEmpty(recordAudio)) recordAudio = basePath.concat(questionListBean.getFileName());
                    resultQuestion5.setRecordAudio(recordAudio);
                    resultQuestion5.setAnswerENGText(splitToList(TextFormatUtils.decodeUrl(a2TextValue)).get(0));
                    resultQuestion5.setFullScore(String.valueOf(perFScore));
                    resultQuestion5.setScore(questionListBean.getScore());
                    resultQuestion5.setWaveTimes(questionListBean.getWaveTimes());
                    resultQuestions.add(resultQuestion5);

                    questionListBean = questionListBeans.get(5);
                    resultQuestion6 = new ListenTalkResultInfo.Question();
                    strings = splitToList(TextFormatUtils.decodeUrl(q3QuestionValue));
                    resultQuestion6.setQuestionENGText(strings.get(2));
                    resultQuestion6.setQuestionAudio(q3AudioValue);
                    recordAudio = questionListBean.getFilePath();
                    if (TextUtils.isEmpty(recordAudio)) recordAudio = basePath.concat(questionListBean.getFileName());
                    resultQuestion6.setRecordAudio(recordAudio);
                    resultQuestion6.setAnswerENGText(splitToList(TextFormatUtils.decodeUrl(a3TextValue)).get(0));
                    resultQuestion6.setFullScore(String.valueOf(perFScore));
                    resultQuestion6.setScore(questionListBean.getScore());
                    resultQuestion6.setWaveTimes(questionListBean.getWaveTimes());
                    resultQuestions.add(resultQuestion6);

                    questionListBean = questionListBeans.get(6);
                    resultQuestion7 = new ListenTalkResultInfo.Question();
                    strings = splitToList(TextFormatUtils.decodeUrl(q4QuestionValue));
                    resultQuestion7.setQuestionENGText(strings.get(2));
                    resultQuestion7.setQuestionAudio(q4AudioValue);
                    recordAudio = questionListBean.getFilePath();
                    if (TextUtils.isEmpty(recordAudio)) recordAudio = basePath.concat(questionListBean.getFileName());
                    resultQuestion7.setRecordAudio(recordAudio);
                    resultQuestion7.setAnswerENGText(splitToList(TextFormatUtils.decodeUrl(a4TextValue)).get(0));
                    resultQuestion7.setFullScore(String.valueOf(perFScore));
                    resultQuestion7.setScore(questionListBean.getScore());
                    resultQuestion7.setWaveTimes(questionListBean.getWaveTimes());
                    resultQuestions.add(resultQuestion7);

                    questionListBean = questionListBeans.get(7);
                    resultQuestion8 = new ListenTalkResultInfo.Question();
                    strings = splitToList(TextFormatUtils.decodeUrl(q5QuestionValue));
                    resultQuestion8.setQuestionENGText(strings.get(2));
                    resultQuestion8.setQuestionAudio(q5AudioValue);
                    recordAudio = questionListBean.getFilePath();
                    if (TextUtils.isEmpty(recordAudio)) recordAudio = basePath.concat(questionListBean.getFileName());
                    resultQuestion8.setRecordAudio(recordAudio);
                    resultQuestion8.setAnswerENGText(splitToList(TextFormatUtils.decodeUrl(a5TextValue)).get(0));
                    resultQuestion8.setFullScore(String.valueOf(perFScore));
                    resultQuestion8.setScore(questionListBean.getScore());
                    resultQuestion8.setWaveTimes(questionListBean.getWaveTimes());
                    resultQuestions.add(resultQuestion8);

                    resultInfo.setQuestionList(resultQuestions);
                    resultInfo.setAudioPath(basePath.concat(stepInfos.get(1).getVideoPath()));
                    resultInfo.setOrginalText(originalText);
                    resultInfo.setAudioPath(basePath.concat(stepInfos.get(1).getVideoPath()));
                }

                // Exactly one value is emitted per successful call. Any exception thrown above,
                // such as a bad index, a missing JSON section or a null text, is logged and sent
                // to onError instead, so the view gets either showResult or a message, not both.
                emitter.onNext(resultInfo);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver<ListenTalkResultInfo>() {
            @Override
            public void onNext(ListenTalkResultInfo result) {
                showResult(result);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showMessage("");
            }

            void showResult(ListenTalkResultInfo result) {
                if (getView() != null) getView().showResult(result);
            }
        }, getActivity());
    }

    /**
     * Splits text on TalkConstants.SPLIT_DELIMITER, which String.split treats as a regular
     * expression, and drops empty pieces, so callers' indices count only non-empty pieces. A text
     * that starts with the delimiter and has two delimiters in a row between a and b splits into
     * "", "a", "", "b" and comes back as [a, b]. A null text throws NullPointerException, and an
     * empty text returns an empty list.
     */
    private List<String> splitToList(String text) {
        String[] array = text.split(TalkConstants.SPLIT_DELIMITER);
        List<String> list = new ArrayList<>();
        for (String temp : array) {
            if (!TextUtils.isEmpty(temp)) {
                list.add(temp);
            }
        }
        return list;
    }

    /**
     * Parses the score JSON, re-serialises its nested oral answer info to a JSON string, and
     * passes both to the view's showScore. The one-element array lets the lambda store a value
     * that the observer reads later, because a captured local variable must be effectively final.
     * The array is filled before emitter.onNext is called, so showScore receives the string from
     * this call.
     */
    public void loadScore(String json) {
        final String[] oralAnswerInfoJson = {""};
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            ScoreJsonBean scoreInfo = JsonHelper.fromJson(json, ScoreJsonBean.class);
            oralAnswerInfoJson[0] = JsonHelper.toJson(scoreInfo.getScoreInfo().getOralAnswerInfo());
            emitter.onNext(scoreInfo);
        }, new ProgressObserver<ScoreJsonBean>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onNext(ScoreJsonBean scoreInfo) {
                showScore(scoreInfo);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showMessage("");
            }

            @Override
            public void onComplete() {
                if (getView() != null) getView().hideLoading();
            }

            void showScore(ScoreJsonBean scoreJsonBean) {
                if (getView() != null) getView().showScore(scoreJsonBean, oralAnswerInfoJson[0]);
            }
        }, getActivity());
    }

    /**
     * Sends the answer JSON for a test, tagged with getTitle(). Without a network connection it
     * shows a message and sends nothing.
     */
    public void uploadAnswer(final String testId, final String type, final String token, final String json) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (getView() != null) getView().showMessage("");
            return;
        }
        api.resetQuestionAnswer(getTitle(), testId, token, json, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String responseValue = response.body();
                BaseInfo baseInfo = JsonHelper.fromJson(responseValue, BaseInfo.class);
                String baseCode = baseInfo.getCode();
                // Only a reply code of "0000" deletes the local files for the same testId and
                // type. Any other code shows the reply's msg, so local recordings stay in place
                // whenever the server does not report that code.
                if ("0000".equals(baseCode)) {
                    deleteAnswerFiles(testId, type);
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) getView().showMessage(msg);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a transport failure the base callback's onError runs first, and then the view
                // gets an empty message.
                super.onError(response);
                if (getView() != null) getView().showMessage("");
            }
        });
    }

    /**
     * Deletes one test's local recording files and its saved progress entry, then calls the view's
     * setLoading. The folder is getFilePath(type, testId) plus a separator. Types "1" and "3"
     * delete one record file each, type "2" deletes the eight PART_B files, and type "4" deletes
     * all of them inside the three part subfolders. Any other type only clears the progress entry.
     */
    private void deleteAnswerFiles(final String testId, final String type) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            try {
                String basePath = TalkPathHelper.getFilePath(type, testId);
                basePath = basePath.concat(File.separator);
                // The progress key is ANSWER_PROGRESS_KEY with testId appended, so each test has
                // its own entry. It is removed before any file is touched, so it is gone even if a
                // later deletion throws.
                SpUtils.remove(TalkConstants.MODULE_NAME, TalkConstants.ANSWER_PROGRESS_KEY.concat(testId));
                String filePath;
                if ("1".equals(type)) {
                    filePath = basePath.concat(TalkConstants.PART_A_RECORD_FILE);
                    FileHelper.deleteFile(filePath);
                } else if ("2".equals(type)) {
                    String q1FilePath = basePath.concat(TalkConstants.PART_B_ASK1_FILE),
                            q2FilePath = basePath.concat(TalkConstants.PART_B_ASK2_FILE),
                            q3FilePath = basePath.concat(TalkConstants.PART_B_ASK3_FILE),
                            a1FilePath = basePath.concat(TalkConstants.PART_B_QUESTION1_FILE),
                            a2FilePath = basePath.concat(TalkConstants.PART_B_QUESTION2_FILE),
                            a3FilePath = basePath.concat(TalkConstants.PART_B_QUESTION3_FILE),
                            a4FilePath = basePath.concat(TalkConstants.PART_B_QUESTION4_FILE),
                            a5FilePath = basePath.concat(TalkConstants.PART_B_QUESTION5_FILE);
                    FileHelper.deleteFile(q1FilePath);
                    FileHelper.deleteFile(q2FilePath);
                    FileHelper.deleteFile(q3FilePath);
                    FileHelper.deleteFile(a1FilePath);
                    FileHelper.deleteFile(a2FilePath);
                    FileHelper.deleteFile(a3FilePath);
                    FileHelper.deleteFile(a4FilePath);
                    FileHelper.deleteFile(a5FilePath);
                } else if ("3".equals(type)) {
                    filePath = basePath.concat(TalkConstants.PART_C_RECORD_FILE);
                    FileHelper.deleteFile(filePath);
                } else if ("4".equals(type)) {
                    filePath = basePath;
                    filePath = filePath.concat(TalkConstants.PART_A_NAME);
                    filePath = filePath.concat(File.separator);
                    filePath = filePath.concat(TalkConstants.PART_A_RECORD_FILE);
                    FileHelper.deleteFile(filePath);
                    filePath = basePath;
                    filePath = filePath.concat(TalkConstants.PART_B_NAME);
                    filePath = filePath.concat(File.separator);
                    String q1FilePath = filePath.concat(TalkConstants.PART_B_ASK1_FILE),
                            q2FilePath = filePath.concat(TalkConstants.PART_B_ASK2_FILE),
                            q3FilePath = filePath.concat(TalkConstants.PART_B_ASK3_FILE),
                            a1FilePath = filePath.concat(TalkConstants.PART_B_QUESTION1_FILE),
                            a2FilePath = filePath.concat(TalkConstants.PART_B_QUESTION2_FILE),
                            a3FilePath = filePath.concat(TalkConstants.PART_B_QUESTION3_FILE),
                            a4FilePath = filePath.concat(TalkConstants.PART_B_QUESTION4_FILE),
                            a5FilePath = filePath.concat(TalkConstants.PART_B_QUESTION5_FILE);
                    FileHelper.deleteFile(q1FilePath);
                    FileHelper.deleteFile(q2FilePath);
                    FileHelper.deleteFile(q3FilePath);
                    FileHelper.deleteFile(a1FilePath);
                    FileHelper.deleteFile(a2FilePath);
                    FileHelper.deleteFile(a3FilePath);
                    FileHelper.deleteFile(a4FilePath);
                    FileHelper.deleteFile(a5FilePath);
                    filePath = basePath;
                    filePath = filePath.concat(TalkConstants.PART_C_NAME);
                    filePath = filePath.concat(File.separator);
                    filePath = filePath.concat(TalkConstants.PART_C_RECORD_FILE);
                    FileHelper.deleteFile(filePath);
                }

                // The emitted value is always true. A failure can only show up as an exception
                // that the catch routes to onError, which shows a message instead of calling
                // setLoading.
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver<Boolean>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onNext(Boolean result) {
                showDeleteResult(result);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showMessage("");
            }

            @Override
            public void onComplete() {
                if (getView() != null) getView().hideLoading();
            }

            void showDeleteResult(Boolean result) {
                if (getView() != null) getView().setLoading(result);
            }
        }, getActivity());
    }

    /**
     * Downloads filePath as text with a blocking OkGo call tagged with getTitle(). Android forbids
     * network calls on the main thread, so this must run in the background; in this class it is
     * called only inside buildResult's emitter lambda. An IOException is logged and yields an
     * empty string, which gives an empty list where the caller splits it, so the caller's get then
     * throws. Other exceptions are not caught here and propagate to the caller.
     */
    public String fetchText(String filePath) {
        String text = "";
        try {
            text = OkGo.<String>get(filePath).tag(getTitle()).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Downloads the test XML at xmlUrl with HttpURLConnection, parses it with
     * QuestionXmlParser.parseQuestionInfo, and passes the QuestionInfo to the view's showQuestion.
     * Connecting and reading each time out after 5000 ms. Only status 200 is parsed; any other
     * status emits an error with an empty message. Exceptions from the URL, the connection or the
     * parser reach onError through the catch.
     */
    public void loadQuestion(final String xmlUrl) {
        RxHelper.subscribeActivityUntilDestroy(emitter -> {
            try {
                URL url = new URL(xmlUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    QuestionInfo questionInfo = QuestionXmlParser.parseQuestionInfo(is);
                    // The disconnect comes after parsing because the parser reads from this
                    // connection's input stream.
                    emitter.onNext(questionInfo);
                    conn.disconnect();
                } else {
                    emitter.onError(new Exception(""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }, new ProgressObserver<QuestionInfo>() {

            // Loading is shown when the subscription starts, before the request is made.
            @Override
            public void onSubscribe(Disposable disposable) {
                if (getView() != null) getView().showLoading();
            }

            @Override
            public void onNext(QuestionInfo questionInfo) {
                showQuestion(questionInfo);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) getView().showMessage("");
            }

            void showQuestion(QuestionInfo questionInfo) {
                if (getView() != null) getView().showQuestion(questionInfo);
            }
        }, getActivity());
    }

}
