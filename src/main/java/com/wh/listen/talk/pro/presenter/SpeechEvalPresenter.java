/*
 * Scores a student's spoken answers for one test part and uploads the result, reporting each step
 * to a ListenTalkDetailView. evaluatePart reads the part's Config.xml and answer text files on an
 * io thread and turns them into a PartEngineRule. It then starts EngineManager.evaluate, whose
 * result goes either to requestScore, when no answerId exists yet, or to submitAnswer, which
 * uploads for an existing answerId. Both upload through the shared OralQuestionApi, and every view
 * call is made only when getView() is non-null. parseResult separately reads a text file for the
 * view's title, and the engine callback field parses raw engine JSON messages and records
 * resultTime. The buildPart methods append fixed-value part JSON to a caller's StringBuilder and
 * collect recording paths into a map.
 */
package com.wh.listen.talk.pro.presenter;

import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvatia.AIEngine;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFileHelper;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.wh.listen.talk.bean.LanvatiaInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.PartEngineRule;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.constant.EngineManager;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.io.QuestionXmlParser;
import com.wh.listen.talk.io.TalkPathHelper;
import com.wh.listen.talk.pro.api.OralQuestionApi;
import com.wh.listen.talk.pro.view.ListenTalkDetailView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The generic parameter fixes the type returned by getView(); each call on the view in this class
 * is guarded by a null check of getView().
 */
public class SpeechEvalPresenter extends ActivityPresenter<ListenTalkDetailView> {

    /**
     * Tag for the engine callback's logs and for the raw evaluation result logged in evaluatePart.
     */
    private String logTag = "CHISHENG";

    /**
     * Engine message handler. Each call schedules its work with subscribeOn(io) and returns
     * without waiting for it. Only messages of type AIENGINE_MESSAGE_TYPE_JSON are read; any other
     * type runs an empty subscribe body.
     */
    private AIEngine.aiengine_callback engineCallback = new AIEngine.aiengine_callback() {
        @Override
        public int run(byte[] id, int msg_type, byte[] data, int data_len) {

            Observable.create(new ObservableOnSubscribe<List<QuestionInfo.PartInfo>>() {
                @Override
                public void subscribe(ObservableEmitter<List<QuestionInfo.PartInfo>> emitter) throws Exception {
                    try {
                        if (msg_type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                            // The id bytes become text with the platform default charset, and are
                            // used only for the log line.
                            String jobid = new String(id);
                            LevelLogger.info(logTag, "call back token id: " + jobid);
                            // Only the first data_len bytes are decoded, so a buffer longer than
                            // the message adds nothing; trim strips surrounding whitespace before
                            // JSON parsing.
                            String result = new String(data, 0, data_len).trim();
                            LevelLogger.info(logTag, result);

                            // If the parsed object or its result is null, the getter chain below
                            // throws, and the catch passes the exception to emitter.onError.
                            LanvatiaInfo response = JsonHelper.fromJson(result, LanvatiaInfo.class);
                            LanvatiaInfo.ResultBean ret = response.getResult();
                            ret.getOverall();
                            ret.getIntegrity();
                            ret.getFluency();
                            ret.getPrecision();
                            ret.getRank();
                            ret.getRhythm();
                            ret.getPron();

                            // resultTime is written from the io thread; the log reports the
                            // milliseconds between requestTime and this moment.
                            resultTime = System.currentTimeMillis();
                            LevelLogger.debug(logTag, "wait time for result: " + (resultTime - requestTime));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        emitter.onError(e);
                    }

                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    handleParts((List<QuestionInfo.PartInfo>) o);
                }

                public void handleParts(List<QuestionInfo.PartInfo> parts) {

                }

                @Override
                public void onError(Throwable e) {
                    // Parse errors from engine messages are only printed; the view is not told.
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                }
            });

            // The engine gets 0 right away, whether or not the scheduled parsing succeeds.
            return 0;
        }
    };

    /**
     * Hands the activity to ActivityPresenter, which supplies getView() and getTitle() used below.
     */
    public SpeechEvalPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Millisecond timestamps from System.currentTimeMillis; resultTime is set in the engine
     * callback and the wait log subtracts requestTime from it.
     */
    private long beginTime, resultTime, requestTime;

    /**
     * One client per presenter, shared by requestScore and submitAnswer; both pass getTitle() as
     * their first argument.
     */
    private final OralQuestionApi apiClient = new OralQuestionApi();

    /**
     * Reads a whole UTF-8 file on an io thread. Then, on the main thread, an empty text calls
     * loadUserInfo and any other text goes to showTitle. A read failure ends in a fixed tip.
     */
    public void parseResult(String filePath) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // A missing or unreadable file throws here, and the catch routes it to onError
                    // instead of onNext.
                    String content = TextFileHelper.readFileWithCharset(filePath, "utf-8");
                    emitter.onNext(content);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleText((String) o);
            }

            public void handleText(String result) {
                // The view may be gone by the time the main thread delivers the result, so each
                // call is guarded.
                if (getView() != null) {
                    // Only an empty string reaches loadUserInfo here: RxJava 2 rejects a null
                    // onNext value and reports it through onError instead.
                    if (TextUtils.isEmpty(result)) {
                        getView().loadUserInfo();
                    } else {
                        getView().showTitle(result);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {
                    // Any read failure shows the same fixed tip text.
                    getView().showTip("解析出错");
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Builds the engine rules for one part from its Config.xml and answer text files, evaluates
     * the recordings, then uploads the result. An exception while building rules stops before
     * evaluate is called and is printed in onError, which reports it to the view as a failed
     * evaluation.
     */
    public void evaluatePart(final String type, final String answerId, final String part, final String qcode, final String answerCode, final String resultJson, final String examId) {
        // Rule building, every file read, the audio copy and the evaluate call all run inside this
        // io-thread subscribe body.
        Observable.create(new ObservableOnSubscribe<List<QuestionInfo.PartInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<QuestionInfo.PartInfo>> emitter) throws Exception {
                try {

                    // The path ends with a separator, so each later concat joins a file name
                    // directly. For example, directory d with "Config.xml" gives d/Config.xml.
                    String path = TalkPathHelper.getFilePath(part, qcode).concat(File.separator);
                    final String configPath = path.concat("Config.xml");
                    // Only the first part info is used below. An empty list, or a parse failure,
                    // throws and reaches onError before evaluate is called.
                    List<QuestionInfo.PartInfo> infos = QuestionXmlParser.parseQuestionFile(configPath).getPartInfos();

                    // engineRule carries the identifiers and the previous resultJson; its rule
                    // list is attached only after the part branch below has filled it.
                    PartEngineRule engineRule = new PartEngineRule();
                    engineRule.setPart(part);
                    engineRule.setQcode(qcode);
                    engineRule.setAnswerCode(answerCode);
                    engineRule.setResultJson(resultJson);
                    List<PartEngineRule.Rule> ruleList = new ArrayList<>();
                    // part is compared as a string: "1" builds Part A, "2" Part B and "3" Part C.
                    // "4" and any other value add no rule, so evaluate receives an empty list.
                    if ("1".equals(part)) {
                        // Part A
                        String coreType = TalkConstants.PRED_EXAM_CODE;
                        PartEngineRule.Rule rule = new PartEngineRule.Rule();
                        // Part A takes its reference text from the last step of the first part
                        // info.
                        QuestionInfo.PartInfo partInfo = infos.get(0);
                        QuestionInfo.PartInfo.StepInfo stepInfo = partInfo.getStepInfos().get(partInfo.getStepInfos().size() - 1);
                        String answerPath = stepInfo.getAnswerTxt();
                        // answerPath doubles as the reference text. When the step names a file,
                        // the file's content replaces the name; when the name is empty, that empty
                        // value is what gets quoted.
                        if (!TextUtils.isEmpty(answerPath)) {
                            String content = TextFileHelper.readFileWithCharset(path.concat(answerPath), "utf-8");
                            LevelLogger.info("文章段落", content);
                            // Newlines become spaces and em dashes become hyphens, then full-width
                            // characters become half-width. For example, "Hi—there\nall" becomes
                            // "Hi-there all". Only "\n" is replaced, so a "\r" from CRLF text
                            // stays in the reference.
                            content = TextFormatUtils.toHalfWidth(content.replaceAll("\n", " ").replaceAll("—", "-"));
                            answerPath = content;
                        }
                        // The recording is the fixed Part A file in the question directory; it is
                        // not checked for existence here.
                        String audioPath = path.concat(TalkConstants.PART_A_RECORD_FILE);
                        rule.setAudioPath(audioPath);
                        // Part A sends the reference as a single "lm" string. The text is quoted
                        // and escaped as a JSON string.
                        rule.setRefText(String.format("\"refText\":{\"lm\":%s}", JSONObject.quote(answerPath)));
                        // Part A has a single rule, so its code is 0.
                        rule.setPart(part);
                        rule.setCoreType(coreType);
                        rule.setKeywords("");
                        rule.setCode(0);
                        ruleList.add(rule);

                        // The Part A recording is copied to a fixed file under the external
                        // storage root. An exception from the copy skips evaluate and goes to
                        // onError, even though the rule is already built.
                        TextFileHelper.copyFileContents(audioPath, Environment.getExternalStorageDirectory().getAbsolutePath() + "/".concat("com.gardavio.eng100.listening/listen.mp3"));
                    } else if ("2".equals(part)) {
                        // Part B
                        String coreType = TalkConstants.SCENE_EXAM_CODE;
                        // Part B reads fixed step indexes from the first part info. The pairs are
                        // (3,5), (7,9) and (11,13) for the three ask segments, and (16,18),
                        // (19,21), (22,24), (25,27) and (28,30) for the five scene dialogs. A
                        // Config.xml with fewer than 31 steps throws IndexOutOfBoundsException.
                        List<QuestionInfo.PartInfo.StepInfo> stepInfos = infos.get(0).getStepInfos();
                        // 第一段
                        String audioPath = path.concat(TalkConstants.PART_B_ASK1_FILE);
                        // Each text is read as UTF-8, URL-decoded and then split. Here step 3 is
                        // read through getTxtPath and step 5 through getTextPath; the other ask
                        // segments follow the same pattern.
                        String path34 = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(path.concat(stepInfos.get(3).getTxtPath())));
                        List<String> splits = splitNonEmpty(path34);
                        // The answer is the third non-empty segment (index 2). For example, pieces
                        // ["q", "p", "ans"] give "ans". splitNonEmpty has already escaped the
                        // piece, so placing it between quotes with %s yields a valid JSON string.
                        String answerJson = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", splits.get(2), "a");
                        String path56 = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(path.concat(stepInfos.get(5).getTextPath())));
                        List<String> splits2 = splitNonEmpty(path56);
                        // The partner's line is the first non-empty segment of the step 5 text,
                        // with role "b" and no answer flag.
                        String questionJson = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", splits2.get(0), "b");
                        PartEngineRule.Rule sceneDialogRule = new PartEngineRule.Rule();
                        // In the ask segments the student's answer turn comes first in the "lm"
                        // array and the rule's role is "a", matching that turn. The result looks
                        // like "refText":{"role":"a","lm":[{answer turn},{partner turn}]}.
                        sceneDialogRule.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + answerJson + "," + questionJson + "]"));
                        sceneDialogRule.setAudioPath(audioPath);
                        sceneDialogRule.setPart(part);
                        sceneDialogRule.setCoreType(coreType);
                        // Codes 0 to 7 number the Part B rules in list order. That order must
                        // match the question order in the previous result, because of the
                        // ScoreStatus removal below.
                        sceneDialogRule.setCode(0);
                        ruleList.add(sceneDialogRule);

                        // 第二段
                        String audioPath2 = path.concat(TalkConstants.PART_B_ASK2_FILE);
                        // The second ask segment has the same shape with steps 7 and 9 and code 1.
                        // Both texts are read first and decoded afterwards.
                        String txtPath3 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(7).getTxtPath()));
                        String txtPath4 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(9).getTextPath()));
                        String path3 = TextFormatUtils.decodeUrl(txtPath3);
                        String answerJson2 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", splitNonEmpty(path3).get(2), "a");
                        String path4 = TextFormatUtils.decodeUrl(txtPath4);
                        String questionJson2 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", splitNonEmpty(path4).get(0), "b");
                        PartEngineRule.Rule sceneDialogRule2 = new PartEngineRule.Rule();
                        sceneDialogRule2.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + answerJson2 + "," + questionJson2 + "]"));
                        sceneDialogRule2.setAudioPath(audioPath2);
                        sceneDialogRule2.setPart(part);
                        sceneDialogRule2.setCoreType(coreType);
                        sceneDialogRule2.setCode(1);
                        ruleList.add(sceneDialogRule2);

                        // 第三段
                        String audioPath3 = path.concat(TalkConstants.PART_B_ASK3_FILE);
                        // The third ask segment uses steps 11 and 13 and code 2.
                        String txtPath5 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(11).getTxtPath()));
                        String txtPath6 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(13).getTextPath()));
                        String path5 = TextFormatUtils.decodeUrl(txtPath5);
                        String answerJson3 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", splitNonEmpty(path5).get(2), "a");
                        String path6 = TextFormatUtils.decodeUrl(txtPath6);
                        String questionJson3 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", splitNonEmpty(path6).get(0), "b");
                        PartEngineRule.Rule sceneDialogRule3 = new PartEngineRule.Rule();
                        sceneDialogRule3.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + answerJson3 + "," + questionJson3 + "]"));
                        sceneDialogRule3.setAudioPath(audioPath3);
                        sceneDialogRule3.setPart(part);
                        sceneDialogRule3.setCoreType(coreType);
                        sceneDialogRule3.setCode(2);
                        ruleList.add(sceneDialogRule3);

                        // 场景 对话 1
                        String answerAudio = path.concat(TalkConstants.PART_B_QUESTION1_FILE);
                        // The question text is read through getTextPath and the answer text
                        // through getAnswerTxt of the step two positions later.
                        String questionTxtPath = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(16).getTextPath()));
                        String anserTxtPath = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(18).getAnswerTxt()));
                        String question = TextFormatUtils.decodeUrl(questionTxtPath);
                        List<String> splitsQuestion = splitNonEmpty(question);
                        String questionJson5 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", splitsQuestion.get(2), "a");
                        String answer = TextFormatUtils.decodeUrl(anserTxtPath);
                        List<String> answerSplits = splitNonEmpty(answer);
                        String answerJson5 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", answerSplits.get(0), "b");
                        PartEngineRule.Rule sceneDialogRule4 = new PartEngineRule.Rule();
                        // Here the prompt turn comes first in "lm" and the answer turn second, the
                        // reverse of the ask segments, and the rule's role is "b".
                        sceneDialogRule4.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + questionJson5 + "," + answerJson5 + "]"));
                        sceneDialogRule4.setAudioPath(answerAudio);
                        sceneDialogRule4.setPart(part);
                        sceneDialogRule4.setCoreType(coreType);
                        sceneDialogRule4.setCode(3);
                        ruleList.add(sceneDialogRule4);

                        // 场景 对话 2
                        String answerAudio2 = path.concat(TalkConstants.PART_B_QUESTION2_FILE);
                        String questionTxtPath2 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(19).getTextPath()));
                        String anserTxtPath2 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(21).getAnswerTxt()));
                        String question2 = TextFormatUtils.decodeUrl(questionTxtPath2);
                        List<String> splitsQuestion2 = splitNonEmpty(question2);
                        String questionJson6 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", splitsQuestion2.get(2), "a");
                        String answer2 = TextFormatUtils.decodeUrl(anserTxtPath2);
                        List<String> answerSplit2 = splitNonEmpty(answer2);
                        String answerJson6 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", answerSplit2.get(0), "b");
                        PartEngineRule.Rule sceneDialogRule5 = new PartEngineRule.Rule();
                        sceneDialogRule5.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + questionJson6 + "," + answerJson6 + "]"));
                        sceneDialogRule5.setAudioPath(answerAudio2);
                        sceneDialogRule5.setPart(part);
                        sceneDialogRule5.setCoreType(coreType);
                        sceneDialogRule5.setCode(4);
                        ruleList.add(sceneDialogRule5);


                        // 场景 对话 3
                        String answerAudio3 = path.concat(TalkConstants.PART_B_QUESTION3_FILE);
                        String questionTxtPath3 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(22).getTextPath()));
                        String anserTxtPath3 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(24).getAnswerTxt()));
                        String question3 = TextFormatUtils.decodeUrl(questionTxtPath3);
                        List<String> splitsQuestion3 = splitNonEmpty(question3);
                        String questionJson7 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", splitsQuestion3.get(2), "a");
                        String answer3 = TextFormatUtils.decodeUrl(anserTxtPath3);
                        List<String> answerSplit3 = splitNonEmpty(answer3);
                        String answerJson7 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", answerSplit3.get(0), "b");
                        PartEngineRule.Rule sceneDialogRule6 = new PartEngineRule.Rule();
                        sceneDialogRule6.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + questionJson7 + "," + answerJson7 + "]"));
                        sceneDialogRule6.setAudioPath(answerAudio3);
                        sceneDialogRule6.setPart(part);
                        sceneDialogRule6.setCoreType(coreType);
                        sceneDialogRule6.setCode(5);
                        ruleList.add(sceneDialogRule6);

                        // 场景 对话 4
                        String answerAudio4 = path.concat(TalkConstants.PART_B_QUESTION4_FILE);
                        String questionTxtPath4 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(25).getTextPath()));
                        String anserTxtPath4 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(27).getAnswerTxt()));
                        String question4 = TextFormatUtils.decodeUrl(questionTxtPath4);
                        List<String> splitsQuestion4 = splitNonEmpty(question4);
                        String questionJson8 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", splitsQuestion4.get(2), "a");
                        String answer4 = TextFormatUtils.decodeUrl(anserTxtPath4);
                        List<String> answerSplit4 = splitNonEmpty(answer4);
                        String answerJson8 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", answerSplit4.get(0), "b");
                        PartEngineRule.Rule sceneDialogRule7 = new PartEngineRule.Rule();
                        sceneDialogRule7.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + questionJson8 + "," + answerJson8 + "]"));
                        sceneDialogRule7.setAudioPath(answerAudio4);
                        sceneDialogRule7.setPart(part);
                        sceneDialogRule7.setCoreType(coreType);
                        sceneDialogRule7.setCode(6);
                        ruleList.add(sceneDialogRule7);


                        // 场景 对话 5
                        String answerAudio5 = path.concat(TalkConstants.PART_B_QUESTION5_FILE);
                        String questionTxtPath5 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(28).getTextPath()));
                        String anserTxtPath5 = TextFileHelper.readFileUtf8(path.concat(stepInfos.get(30).getAnswerTxt()));
                        String question5 = TextFormatUtils.decodeUrl(questionTxtPath5);
                        List<String> splitsQuestion5 = splitNonEmpty(question5);
                        String questionJson9 = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", splitsQuestion5.get(2), "a");
                        String answer5 = TextFormatUtils.decodeUrl(anserTxtPath5);
                        List<String> answerSplit5 = splitNonEmpty(answer5);
                        String answerJson9 = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", answerSplit5.get(0), "b");
                        PartEngineRule.Rule sceneDialogRule8 = new PartEngineRule.Rule();
                        sceneDialogRule8.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + questionJson9 + "," + answerJson9 + "]"));
                        sceneDialogRule8.setAudioPath(answerAudio5);
                        sceneDialogRule8.setPart(part);
                        sceneDialogRule8.setCoreType(coreType);
                        sceneDialogRule8.setCode(7);
                        ruleList.add(sceneDialogRule8);

                        // 去掉上次结果中 ScoreStatus 为 "0" 的题目对应的规则
                        if (!TextUtils.isEmpty(resultJson)) {
                            OralAnswerInfoBean infoBean = JsonHelper.fromJson(resultJson, OralAnswerInfoBean.class);
                            // A resultJson without PartB or Info makes this chain throw, which
                            // ends in onError before evaluate is called.
                            List<OralAnswerInfoBean.InfoBean.QuestionListBean> questionList = infoBean.getPartB().getInfo().getQuestionList();
                            // Walking from the end keeps unvisited indexes aligned with the rules,
                            // because removing index i shifts only entries that were already
                            // visited. For example, statuses "0" at positions 1 and 3 remove rule
                            // 3 first, then rule 1, leaving codes 0, 2, 4, 5, 6 and 7. Question i
                            // is matched to the rule at list position i.
                            for (int i = questionList.size() - 1; i >= 0; i--) {
                                String scoreStatus = questionList.get(i).getScoreStatus();
                                if ("0".equals(scoreStatus)) {
                                    ruleList.remove(i);
                                }
                            }
                        }
                    } else if ("3".equals(part)) {
                        // Part C
                        String coreType = TalkConstants.PARTIAL_EXAM_CODE;
                        PartEngineRule.Rule rule = new PartEngineRule.Rule();
                        QuestionInfo.PartInfo partInfo = infos.get(0);
                        QuestionInfo.PartInfo.StepInfo stepInfo = partInfo.getStepInfos().get(partInfo.getStepInfos().size() - 1);
                        String answerPath = stepInfo.getAnswerTxt();
                        // content starts as the step's file name, so an empty name stays empty in
                        // the reference.
                        String content = answerPath;
                        if (!TextUtils.isEmpty(answerPath)) {
                            content = TextFileHelper.readFileWithCharset(path.concat(answerPath), "utf-8");
                            content = TextFormatUtils.toHalfWidth(content);
                        }
                        // The recording is the fixed Part C file in the question directory.
                        String audioPath = path.concat(TalkConstants.PART_C_RECORD_FILE);
                        rule.setAudioPath(audioPath);
                        // Part C wraps its one text in an "lm" array entry with "answer":1, unlike
                        // Part A's plain string. If the step names no answer file, content keeps
                        // that empty value. The text is quoted and escaped as a JSON string.
                        rule.setRefText(String.format("\"refText\":{\"lm\":[%s]}", "{\"answer\":1,\"text\":" + JSONObject.quote(content) + "}"));
                        rule.setPart(part);
                        rule.setCoreType(coreType);
                        rule.setKeywords("");
                        rule.setCode(0);
                        ruleList.add(rule);
                    } else if ("4".equals(part)) {
                    }

                    // The list is attached only after every branch has run, so the Part B removals
                    // are already applied.
                    engineRule.setRuleList(ruleList);
                    // The engine is obtained through getInstance with the application context;
                    // type is passed through unchanged and also becomes the token in the upload
                    // calls.
                    EngineManager.getInstance(AndroidUtils.getAppContext()).evaluate(type, engineRule, new EngineManager.EngineCallback() {
                        @Override
                        public void onResult(int code, String msg, String evalResult, Map<String, String> mapResult) {
                            // Logs the raw evaluation text before it is URL-encoded for upload.
                            LevelLogger.info(logTag, evalResult);
                            if (getView() != null) {
                                // The view receives the resultJson passed into evaluatePart, not
                                // evalResult, and mapResult is passed on unchanged.
                                getView().onSubmitResult(code, msg, resultJson, mapResult);
                            }
                            // 上传结果
                            String result = TextFormatUtils.encodeUrl(evalResult);
                            // Images are always sent as a URL-encoded empty JSON array.
                            String resultImgs = TextFormatUtils.encodeUrl("[]");
                            // An empty msg means the engine reported no error. It decides only the
                            // error flag and message sent to requestScore; with an answerId, both
                            // branches make the same submitAnswer call and msg is not sent.
                            if (TextUtils.isEmpty(msg)) {
                                // 评测没有错误信息
                                if (TextUtils.isEmpty(answerId)) {
                                    // 请求答案编号
                                    requestScore(false, answerId, "", type, qcode, part, result, mapResult, examId);

                                } else {
                                    // 直接上传结果
                                    submitAnswer(answerId, type, "0", "0", "0", result, resultImgs, mapResult, examId);
                                }
                            } else {
                                // 评测返回了错误信息
                                if (TextUtils.isEmpty(answerId)) {
                                    // 请求答案编号
                                    requestScore(true, answerId, msg, type, qcode, part, result, mapResult, examId);
                                } else {
                                    // 直接上传结果
                                    submitAnswer(answerId, type, "0", "0", "0", result, resultImgs, mapResult, examId);
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (getView() != null) {
                                getView().onItemResult(code, msg);
                            }
                        }
                    });
                    // infos is emitted after evaluate has been called; the observer receives it on
                    // the main thread.
                    emitter.onNext(infos);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleParts((List<QuestionInfo.PartInfo>) o);
            }

            public void handleParts(List<QuestionInfo.PartInfo> parts) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Reported as a failed evaluation, like an engine result with code -1, so the
                // view stops waiting and its retry runs evaluatePart again.
                if (getView() != null) {
                    getView().onSubmitResult(-1, "解析出错", resultJson, null);
                    // onAudioReady gets the answerCode and resultJson that the caller passed into
                    // evaluatePart.
                    getView().onAudioReady(answerCode, resultJson);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Splits on TalkConstants.SPLIT_DELIMITER, which String.split treats as a regular expression,
     * and drops empty pieces so the callers' indexes count only real segments. For example, pieces
     * ["x", "", "y", "z"] give ["x", "y", "z"], so get(2) is "z". Null content throws. Each piece
     * is escaped as JSON string content, since the callers place it inside a JSON string.
     */
    private List<String> splitNonEmpty(String content) {
        // String.split drops trailing empty strings on its own; the isEmpty check removes the
        // leading and middle ones. A delimiter with regex metacharacters must be escaped in the
        // constant.
        String[] split = content.split(TalkConstants.SPLIT_DELIMITER);
        List<String> res = new ArrayList<>();
        for (String item : split) {
            if (!TextUtils.isEmpty(item)) {
                res.add(JsonHelper.quoteContent(item));
            }
        }
        return res;
    }

    /**
     * Saves the answer and, on Code "0000", hands the server's AnswerCode and the decoded result
     * to the view. token receives the evaluation type from evaluatePart. A parse failure,
     * including a missing PartA, PartB, PartC or Info key, is printed and shown to the view as a
     * tip.
     */
    public void requestScore(boolean error, final String answerId, final String msg, final String token, final String qcode, final String part, final String result, final Map<String, String> mapResult, String examId) {
        // The callback runs when the save request finishes; error and msg carry the engine's
        // outcome into the request.
        apiClient.saveAnswer(getTitle(), error, answerId, msg, token, qcode, part, result, mapResult, examId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The body is read as a flat string map, so Code, Msg and AnswerCode must be
                    // top-level keys.
                    Map<String, String> info = JsonHelper.jsonToMap(response.body());
                    String code = info.get("Code");
                    // This local msg shadows the parameter, so the tip below shows the server's
                    // Msg, not the engine's message.
                    String msg = info.get("Msg");
                    if ("0000".equals(code)) {
                        // result is the URL-encoded evaluation text; decoding restores the JSON
                        // that is parsed here and later handed to the view.
                        String decodeUrl = TextFormatUtils.decodeUrl(result);
                        JSONObject jsonObject = new JSONObject(decodeUrl);
                        JSONObject partObject = null;
                        if ("1".equals(part)) {
                            // getJSONObject throws JSONException when the key is missing, and the
                            // catch turns that into the fixed tip.
                            partObject = jsonObject.getJSONObject("PartA");
                        } else if ("2".equals(part)) {
                            partObject = jsonObject.getJSONObject("PartB");
                        } else if ("3".equals(part)) {
                            partObject = jsonObject.getJSONObject("PartC");
                        }
                        // Parts other than "1" to "3" leave partObject null, so onAudioReady is
                        // not called even on success.
                        if (partObject != null) {
                            JSONObject infoObject = partObject.getJSONObject("Info");
                            // getString also throws when ScoreStatus is missing, so a part without
                            // it shows the tip instead of calling onAudioReady.
                            String scoreStatus = infoObject.getString("ScoreStatus");
                            // AnswerCode comes from the save response, not from the evaluation
                            // JSON, and is null if the server omits it.
                            String answerCode = info.get("AnswerCode");
                            if (getView() != null) {
                                // The view gets the decoded JSON text, not the encoded upload
                                // form.
                                getView().onAudioReady(answerCode, decodeUrl);
                            }
                        }
                    } else {
                        if (getView() != null) {
                            getView().showTip(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        getView().showTip("解析出错");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // super.onError runs first, then the view is shown a fixed tip.
                super.onError(response);
                if (getView() != null) {
                    getView().showTip("长传失败");
                }
            }
        });
    }

    /**
     * Appends a "PartC" member with fixed score values to the builder and, when the recording
     * exists, records its path in map. It writes no surrounding braces and no leading or trailing
     * comma, so the caller must place those.
     */
    private void buildPartC(String path, StringBuilder builder, Map<String, String> map) {
        File partC = new File(path.concat(File.separator).concat(TalkConstants.PART_C_RECORD_FILE));
        if (partC.exists()) {
            // The key is the file name without its extension; for example, "rec.mp3" gives "rec".
            // A constant without a dot makes substring(0, -1) throw.
            map.put(TalkConstants.PART_C_RECORD_FILE.substring(0, TalkConstants.PART_C_RECORD_FILE.lastIndexOf(".")), partC.getPath());
        }
        // Every score, level and status below is a fixed string; only FileName depends on the
        // file.
        builder.append("\"PartC\":{");
        // --- Info
        builder.append("\"Info\":{");
        builder.append("\"Score\":");
        builder.append("\"20\",");

        builder.append("\"SLevel\":");
        builder.append("\"5\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"QuestionList\":[");

        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        // getName works whether or not the file exists, so FileName is written even when map was
        // not filled. The name is inserted without JSON escaping.
        builder.append("\"" + partC.getName() + "\",");

        builder.append("\"FilePath\":");
        // FilePath is always written as an empty string.
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        // The last ScoreDetail member has no trailing comma, which keeps the object valid JSON.
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("}");
        // --- questions

        builder.append("]");
        // Closes Info; the next closing brace closes PartC.
        builder.append("}");
        // --- Info

        builder.append("}");
    }

    /**
     * Checks the eight Part B recordings in the same order as rule codes 0 to 7 in evaluatePart,
     * adding each existing one to map under its extension-free name.
     */
    private void buildPartB(String path, StringBuilder builder, Map<String, String> map) {
        File partB1 = new File(path.concat(File.separator).concat(TalkConstants.PART_B_ASK1_FILE));
        if (partB1.exists()) {
            map.put(TalkConstants.PART_B_ASK1_FILE.substring(0, TalkConstants.PART_B_ASK1_FILE.lastIndexOf(".")), partB1.getPath());
        }
        File partB2 = new File(path.concat(File.separator).concat(TalkConstants.PART_B_ASK2_FILE));
        if (partB2.exists()) {
            map.put(TalkConstants.PART_B_ASK2_FILE.substring(0, TalkConstants.PART_B_ASK2_FILE.lastIndexOf(".")), partB2.getPath());
        }
        File partB3 = new File(path.concat(File.separator).concat(TalkConstants.PART_B_ASK3_FILE));
        if (partB3.exists()) {
            // For the third ask file the map value is rebuilt from the path string instead of
            // being taken from getPath.
            map.put(TalkConstants.PART_B_ASK3_FILE.substring(0, TalkConstants.PART_B_ASK3_FILE.lastIndexOf(".")), path.concat(File.separator).concat(TalkConstants.PART_B_ASK3_FILE));
        }

        File partB4 = new File(path.concat(File.separator).concat(TalkConstants.PART_B_QUESTION1_FILE));
        if (partB4.exists()) {
            map.put(TalkConstants.PART_B_QUESTION1_FILE.substring(0, TalkConstants.PART_B_QUESTION1_FILE.lastIndexOf(".")), partB4.getPath());
        }
        File partB5 = new File(path.concat(File.separator).concat(TalkConstants.PART_B_QUESTION2_FILE));
        if (partB5.exists()) {
            map.put(TalkConstants.PART_B_QUESTION2_FILE.substring(0, TalkConstants.PART_B_QUESTION2_FILE.lastIndexOf(".")), partB5.getPath());
        }
        File partB6 = new File(path.concat(File.separator).concat(TalkConstants.PART_B_QUESTION3_FILE));
        if (partB6.exists()) {
            map.put(TalkConstants.PART_B_QUESTION3_FILE.substring(0, TalkConstants.PART_B_QUESTION3_FILE.lastIndexOf(".")), partB6.getPath());
        }
        File partB7 = new File(path.concat(File.separator).concat(TalkConstants.PART_B_QUESTION4_FILE));
        if (partB7.exists()) {
            map.put(TalkConstants.PART_B_QUESTION4_FILE.substring(0, TalkConstants.PART_B_QUESTION4_FILE.lastIndexOf(".")), partB7.getPath());
        }
        File partB8 = new File(path.concat(File.separator).concat(TalkConstants.PART_B_QUESTION5_FILE));
        if (partB8.exists()) {
            map.put(TalkConstants.PART_B_QUESTION5_FILE.substring(0, TalkConstants.PART_B_QUESTION5_FILE.lastIndexOf(".")), partB8.getPath());
        }
        // Writes one QuestionList entry per recording, in the same order as the files above, each
        // with the same fixed values except FileName.
        builder.append("\"PartB\":{");
        // --- Info
        builder.append("\"Info\":{");
        builder.append("\"Score\":");
        builder.append("\"20\",");

        builder.append("\"SLevel\":");
        builder.append("\"5\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"QuestionList\":[");

        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        builder.append("\"" + partB1.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("},");
        // --- questions

        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        builder.append("\"" + partB2.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("},");
        // --- questions

        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        // Same fixed entry for the third ask recording.
        builder.append("\"" + partB3.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("},");
        // --- questions


        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        // The first scene dialog entry follows the three ask entries, matching rule code 3.
        builder.append("\"" + partB4.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("},");
        // --- questions


        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        builder.append("\"" + partB5.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("},");
        // --- questions


        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        builder.append("\"" + partB6.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("},");
        // --- questions


        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        builder.append("\"" + partB7.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("},");

        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        // The eighth entry, for the fifth scene dialog, is the last in the list.
        builder.append("\"" + partB8.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("}");
        // --- questions


        builder.append("]"); // questions
        builder.append("}"); // Info
        builder.append("}"); // PartB
    }

    /**
     * Appends a "PartA" member with one fixed-value question entry and maps the Part A recording
     * when it exists; like the other builders, it writes no separators around the member.
     */
    private void buildPartA(String path, StringBuilder builder, Map<String, String> map) {
        File partA = new File(path.concat(File.separator).concat(TalkConstants.PART_A_RECORD_FILE));
        if (partA.exists()) {
            // Same key rule as the other builders: the file name up to its last dot, which must
            // exist.
            map.put(TalkConstants.PART_A_RECORD_FILE.substring(0, TalkConstants.PART_A_RECORD_FILE.lastIndexOf(".")), partA.getPath());
        }
        builder.append("\"PartA\":{");
        // --- Info
        builder.append("\"Info\":{");
        builder.append("\"Score\":");
        builder.append("\"20\",");

        builder.append("\"SLevel\":");
        builder.append("\"5\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"QuestionList\":[");

        // --- questions
        builder.append("{");
        builder.append("\"Score\":");
        builder.append("\"18\",");

        builder.append("\"SLevel\":");
        builder.append("\"3\",");

        builder.append("\"FileName\":");
        // FileName is taken from the File object even when the recording is absent.
        builder.append("\"" + partA.getName() + "\",");

        builder.append("\"FilePath\":");
        builder.append("\"\",");

        builder.append("\"ScoreStatus\":");
        builder.append("\"1\",");

        builder.append("\"StatusCode\":");
        builder.append("\"1001\",");

        // --- score
        builder.append("\"ScoreDetail\":{");
        builder.append("\"Integrity\":");
        builder.append("\"2\",");

        builder.append("\"Accuracy\":");
        builder.append("\"2\",");

        builder.append("\"Rhythm\":");
        builder.append("\"2\",");

        builder.append("\"Fluency\":");
        builder.append("\"2\"");

        builder.append("}");
        // --- score

        builder.append("}");
        // --- questions

        builder.append("]"); // questions
        builder.append("}"); // Info
        // Closes PartA; the caller continues the enclosing object.
        builder.append("}"); // PartA
    }

    /**
     * Uploads a scored answer for an existing answerId. On "0000" the decoded AnswerInfo goes to
     * onSelect. Otherwise the server message, or a fixed failure text on a request or parse error,
     * goes to onShare.
     */
    private void submitAnswer(final String answerId, final String token, final String stage, final String partMark, final String blank, final String resultRaw, String resultImg, Map<String, String> mapResult, String envId) {
        // envId receives the examId passed from evaluatePart; stage, partMark and blank arrive as
        // "0" from there.
        apiClient.saveHomeWorkAnswer(getTitle(), answerId, token, stage, partMark, blank, resultRaw, resultImg, mapResult, envId, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    // The raw body is written as GBK to a fixed file under external storage before
                    // parsing. If this write throws, the catch reports an upload failure even when
                    // the server accepted the answer.
                    TextFileHelper.writeGbkFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.gardavio.eng100.listening/submit_answer_record.txt", body);
                    // BaseInfo supplies Code, Msg and Data from the body.
                    BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        String answerInfo = baseInfo.getData();
                        // Data is itself a JSON string whose AnswerInfo field is URL-encoded; only
                        // the decoded text reaches onSelect.
                        JSONObject jsonObject = new JSONObject(answerInfo);
                        String infoDetail = TextFormatUtils.decodeUrl(jsonObject.getString("AnswerInfo"));
                        if (getView() != null) {
                            getView().onSelect(infoDetail);
                        }
                    } else {
                        if (getView() != null) {
                            // Any code other than "0000" shows the server's message through
                            // onShare.
                            getView().onShare(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getView() != null) {
                        getView().onShare("上传失败");
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Only the default start handling runs; no progress is shown to the view.
                super.onStart(request);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // A network failure shows the same fixed text as a parse failure.
                    getView().onShare("上传失败");
                }
            }

            @Override
            public void onFinish() {
                // Only the default finish handling runs after success or error.
                super.onFinish();

            }
        });
    }
}
