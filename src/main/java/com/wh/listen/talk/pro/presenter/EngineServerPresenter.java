/*
 * Builds speech-evaluation rules for one exam part from the part's Config.xml and its text files,
 * passes them to the engine from EngineManager.getInstance, and reports the result to the attached
 * ListenTalkAnswerView. submitPart reads the files and builds the rules on an RxJava io thread.
 * Its engine callback hands the JSON result and voice map to the view and, unless eCode is "4",
 * uploads them through OralAnswerApi by way of uploadAnswer. Any exception while building the
 * rules reaches the view as a hint on the main thread. mergeScores folds three part results into
 * one score JSON. splitText cuts decoded question and answer text into JSON-escaped pieces for the
 * part-2 reference texts.
 */
package com.wh.listen.talk.pro.presenter;

import android.app.Service;
import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ServicePresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.TextFileHelper;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.wh.listen.talk.bean.PartBean;
import com.wh.listen.talk.bean.PartEngineRule;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.constant.EngineManager;
import com.wh.listen.talk.constant.TalkConstants;
import com.wh.listen.talk.io.QuestionXmlParser;
import com.wh.listen.talk.io.TalkPathHelper;
import com.wh.listen.talk.pro.api.OralAnswerApi;
import com.wh.listen.talk.pro.view.ListenTalkAnswerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EngineServerPresenter extends ServicePresenter<ListenTalkAnswerView> {
    /**
     * Log tag passed to LevelLogger in the engine callbacks.
     */
    private String tag = "EngineServerPresenter";
    /**
     * API client used by uploadAnswer to send evaluated answers.
     */
    private final OralAnswerApi engineModel = new OralAnswerApi();

    public EngineServerPresenter(Service context) {
        super(context);
    }

    /**
     * eCode picks the directory layout and whether the result is uploaded. qCode picks which rule
     * set is built ("1", "2" or "3"). uCode is part of the file path, is stored as the rule set's
     * qcode and is passed to the upload as its qCode. Any other qCode leaves the rule list empty,
     * and that empty rule set is still sent to the engine.
     */
    public void submitPart(String examId, String eCode, String qCode,
                           String uCode, String stuName) {
        Observable.create((ObservableOnSubscribe<List<QuestionInfo.PartInfo>>) emitter -> {
            try {
                // The trailing separator lets later file names be appended with a plain concat.
                String configPath = TalkPathHelper.getFilePath(eCode, uCode)
                        .concat(File.separator);

                // Only eCode "4" keeps each part in its own subdirectory chosen by qCode. Other
                // eCodes, or an unmatched qCode, read Config.xml from the base directory.
                if ("4".equals(eCode)) {
                    if ("1".equals(qCode)) {
                        configPath += TalkConstants.PART_A_NAME + File.separator;
                    } else if ("2".equals(qCode)) {
                        configPath += TalkConstants.PART_B_NAME + File.separator;
                    } else if ("3".equals(qCode)) {
                        configPath += TalkConstants.PART_C_NAME + File.separator;
                    }
                }

                String partXmlPath = configPath.concat("Config.xml");
                QuestionInfo partQuestions = QuestionXmlParser.parseQuestionFile(partXmlPath);
                List<QuestionInfo.PartInfo> partInfoList = partQuestions.getPartInfos();

                // The rule set records the part number and, under qcode, the uCode value rather
                // than qCode.
                PartEngineRule ruleInfo = new PartEngineRule();
                ruleInfo.setPart(qCode);
                ruleInfo.setQcode(uCode);
                List<PartEngineRule.Rule> ruleList = new ArrayList<>();
                if ("1".equals(qCode)) {
                    String coreType = TalkConstants.PRED_EXAM_CODE;
                    PartEngineRule.Rule ruleA = new PartEngineRule.Rule();
                    QuestionInfo.PartInfo partInfo = partInfoList.get(0);
                    // Part 1 takes its reference text from the answer file named by the last step
                    // of the first part. An empty step list throws here and goes to onError.
                    QuestionInfo.PartInfo.StepInfo stepInfo = partInfo.getStepInfos().get(partInfo.getStepInfos().size() - 1);
                    String answerTxt = stepInfo.getAnswerTxt();
                    if (!TextUtils.isEmpty(answerTxt)) {
                        // Newlines become two spaces before width conversion and escaping, so
                        // "Hello\nworld" becomes "Hello  world". The result is then safe inside
                        // the quoted JSON string below. When the step names no answer file, the
                        // value is used without reading any file.
                        answerTxt = JsonHelper.quoteContent(TextFormatUtils.toHalfWidth(TextFileHelper.readFileWithCharset(configPath.concat(answerTxt), "utf-8")
                                .replaceAll("\n", "  ")));
                    }

                    String recordPath = configPath.concat(TalkConstants.PART_A_RECORD_FILE);
                    ruleA.setAudioPath(recordPath);
                    // This yields a key/value fragment such as "refText":{"lm":"Hello  world"},
                    // not a complete JSON object.
                    ruleA.setRefText(String.format("\"refText\":{\"lm\":%s}", "\"" + answerTxt + "\""));
                    ruleA.setPart(qCode);
                    ruleA.setCoreType(coreType);
                    ruleA.setKeywords("");
                    ruleA.setCode(0);
                    ruleList.add(ruleA);

                    // The part-1 recording is copied to a fixed listen.mp3 path on external
                    // storage before evaluation starts.
                    TextFileHelper.copyFileContents(recordPath, Environment.getExternalStorageDirectory().getAbsolutePath().concat("/").concat("com.gardavio.eng100.listening/listen.mp3"));

                } else if ("2".equals(qCode)) {
                    String coreType = TalkConstants.SCENE_EXAM_CODE;
                    // Steps are read by fixed positions, so a Config.xml with fewer steps throws
                    // IndexOutOfBoundsException and the error reaches the view through onError.
                    List<QuestionInfo.PartInfo.StepInfo> stepInfoList = partInfoList.get(0).getStepInfos();
                    //////////////////////////////////第一道QA题/////////////////////////////////////
                    String qa1Path = configPath.concat(TalkConstants.PART_B_ASK1_FILE);

                    // In the first three dialogues the answer file comes from getTxtPath and uses
                    // the third non-empty piece (index 2) as role "a", marked with answer 1.0. The
                    // question comes from getTextPath and uses the first piece as role "b".
                    String qa1AnswerFile = configPath.concat(stepInfoList.get(3).getTxtPath());
                    String qa1AnswerInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qa1AnswerFile));
                    List<String> qa1AnswerList = splitText(qa1AnswerInfo);
                    String a1Info = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", qa1AnswerList.get(2), "a");

                    String qa1QuestionFile = configPath.concat(stepInfoList.get(5).getTextPath());
                    String qa1QuestionInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qa1QuestionFile));
                    List<String> qa1QuestionList = splitText(qa1QuestionInfo);
                    String q1Info = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", qa1QuestionList.get(0), "b");

                    PartEngineRule.Rule ruleQA1 = new PartEngineRule.Rule();
                    // The lm array lists the answer before the question, and refText marks role
                    // "a" as the one being scored.
                    ruleQA1.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + a1Info + "," + q1Info + "]"));
                    ruleQA1.setAudioPath(qa1Path);
                    ruleQA1.setPart(qCode);
                    ruleQA1.setCoreType(coreType);
                    ruleQA1.setCode(0);
                    ruleList.add(ruleQA1);

                    //////////////////////////////////第二道QA题/////////////////////////////////////
                    String qa2Path = configPath.concat(TalkConstants.PART_B_ASK2_FILE);

                    // The same pattern repeats four steps later, with steps 7/9 here and 11/13 for
                    // the third dialogue.
                    String qa2AnswerFile = configPath.concat(stepInfoList.get(7).getTxtPath());
                    String qa2QuestionFile = configPath.concat(stepInfoList.get(9).getTextPath());
                    String qa2AnswerInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qa2AnswerFile));
                    List<String> qa2AnswerList = splitText(qa2AnswerInfo);

                    String qa2a1Info = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", qa2AnswerList.get(2), "a");

                    String qa2QuestionInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qa2QuestionFile));
                    List<String> qa2QuestionList = splitText(qa2QuestionInfo);
                    String qa2q1Info = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", qa2QuestionList.get(0), "b");


                    PartEngineRule.Rule ruleQA2 = new PartEngineRule.Rule();
                    ruleQA2.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + qa2a1Info + "," + qa2q1Info + "]"));
                    ruleQA2.setAudioPath(qa2Path);
                    ruleQA2.setPart(qCode);
                    ruleQA2.setCoreType(coreType);
                    // Codes number the rules inside the part, so the eight part-2 rules carry
                    // codes 0 to 7 in the order they are added.
                    ruleQA2.setCode(1);
                    ruleList.add(ruleQA2);
                    //////////////////////////////////第三道QA题/////////////////////////////////////
                    String qa3Path = configPath.concat(TalkConstants.PART_B_ASK3_FILE);

                    String qa3AnswerFile = configPath.concat(stepInfoList.get(11).getTxtPath());
                    String qa3QuestionFile = configPath.concat(stepInfoList.get(13).getTextPath());
                    String qa3AnswerInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qa3AnswerFile));
                    List<String> qa3AnswerList = splitText(qa3AnswerInfo);

                    String qa3a1Info = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", qa3AnswerList.get(2), "a");

                    String qa3QuestionInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qa3QuestionFile));
                    List<String> qa3QuestionList = splitText(qa3QuestionInfo);
                    String qa3q1Info = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", qa3QuestionList.get(0), "b");

                    PartEngineRule.Rule ruleQA3 = new PartEngineRule.Rule();
                    ruleQA3.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "a", "[" + qa3a1Info + "," + qa3q1Info + "]"));
                    ruleQA3.setAudioPath(qa3Path);
                    ruleQA3.setPart(qCode);
                    ruleQA3.setCoreType(coreType);
                    ruleQA3.setCode(2);
                    ruleList.add(ruleQA3);
                    //////////////////////////////////第四道QA题/////////////////////////////////////
                    String qb1Path = configPath.concat(TalkConstants.PART_B_QUESTION1_FILE);

                    // The last five items use a stride of three steps: 16/18, 19/21, 22/24, 25/27
                    // and 28/30. The answer file here comes from getAnswerTxt instead of
                    // getTxtPath.
                    String qb1QuestionFile = configPath.concat(stepInfoList.get(16).getTextPath());
                    String qb1AnswerFile = configPath.concat(stepInfoList.get(18).getAnswerTxt());
                    String qb1QuestionInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb1QuestionFile));
                    List<String> qb1QuestionList = splitText(qb1QuestionInfo);
                    // Roles swap from the first three items. The question's third piece is role
                    // "a", the answer's first piece is role "b", and refText scores role "b".
                    String qb1q1Info = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", qb1QuestionList.get(2), "a");

                    String qb1AnswerInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb1AnswerFile));
                    List<String> qb1AnswerList = splitText(qb1AnswerInfo);
                    String qb1a1Info = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", qb1AnswerList.get(0), "b");

                    PartEngineRule.Rule ruleQB1 = new PartEngineRule.Rule();
                    ruleQB1.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + qb1q1Info + "," + qb1a1Info + "]"));
                    ruleQB1.setAudioPath(qb1Path);
                    ruleQB1.setPart(qCode);
                    ruleQB1.setCoreType(coreType);
                    ruleQB1.setCode(3);
                    ruleList.add(ruleQB1);
                    //////////////////////////////////第五道QA题/////////////////////////////////////
                    String qb2Path = configPath.concat(TalkConstants.PART_B_QUESTION2_FILE);

                    String qb2QuestionFile = configPath.concat(stepInfoList.get(19).getTextPath());
                    String qb2AnswerFile = configPath.concat(stepInfoList.get(21).getAnswerTxt());
                    String qb2QuestionInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb2QuestionFile));
                    List<String> qb2QuestionList = splitText(qb2QuestionInfo);
                    String qb2q1Info = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", qb2QuestionList.get(2), "a");

                    String qb2AnswerInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb2AnswerFile));
                    List<String> qb2AnswerList = splitText(qb2AnswerInfo);
                    String qb2a1Info = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", qb2AnswerList.get(0), "b");

                    PartEngineRule.Rule ruleQB2 = new PartEngineRule.Rule();
                    ruleQB2.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + qb2q1Info + "," + qb2a1Info + "]"));
                    ruleQB2.setAudioPath(qb2Path);
                    ruleQB2.setPart(qCode);
                    ruleQB2.setCoreType(coreType);
                    ruleQB2.setCode(4);
                    ruleList.add(ruleQB2);
                    //////////////////////////////////第六道QA题/////////////////////////////////////
                    String qb3Path = configPath.concat(TalkConstants.PART_B_QUESTION3_FILE);

                    String qb3QuestionFile = configPath.concat(stepInfoList.get(22).getTextPath());
                    String qb3AnswerFile = configPath.concat(stepInfoList.get(24).getAnswerTxt());
                    String qb3QuestionInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb3QuestionFile));
                    List<String> qb3QuestionList = splitText(qb3QuestionInfo);
                    String qb3q1Info = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", qb3QuestionList.get(2), "a");

                    String qb3AnswerInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb3AnswerFile));
                    List<String> qb3AnswerList = splitText(qb3AnswerInfo);
                    String qb3a1Info = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", qb3AnswerList.get(0), "b");

                    PartEngineRule.Rule ruleQB3 = new PartEngineRule.Rule();
                    ruleQB3.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + qb3q1Info + "," + qb3a1Info + "]"));
                    ruleQB3.setAudioPath(qb3Path);
                    ruleQB3.setPart(qCode);
                    ruleQB3.setCoreType(coreType);
                    ruleQB3.setCode(5);
                    ruleList.add(ruleQB3);
                    //////////////////////////////////第七道QA题/////////////////////////////////////
                    String qb4Path = configPath.concat(TalkConstants.PART_B_QUESTION4_FILE);

                    String qb4QuestionFile = configPath.concat(stepInfoList.get(25).getTextPath());
                    String qb4AnswerFile = configPath.concat(stepInfoList.get(27).getAnswerTxt());
                    String qb4QuestionInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb4QuestionFile));
                    List<String> qb4QuestionList = splitText(qb4QuestionInfo);
                    String qb4q1Info = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", qb4QuestionList.get(2), "a");

                    String qb4AnswerInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb4AnswerFile));
                    List<String> qb4AnswerList = splitText(qb4AnswerInfo);
                    String qb4a1Info = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", qb4AnswerList.get(0), "b");

                    PartEngineRule.Rule ruleQB4 = new PartEngineRule.Rule();
                    ruleQB4.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + qb4q1Info + "," + qb4a1Info + "]"));
                    ruleQB4.setAudioPath(qb4Path);
                    ruleQB4.setPart(qCode);
                    ruleQB4.setCoreType(coreType);
                    ruleQB4.setCode(6);
                    ruleList.add(ruleQB4);
                    //////////////////////////////////第八道QA题/////////////////////////////////////
                    String qb5Path = configPath.concat(TalkConstants.PART_B_QUESTION5_FILE);

                    String qb5QuestionFile = configPath.concat(stepInfoList.get(28).getTextPath());
                    String qb5AnswerFile = configPath.concat(stepInfoList.get(30).getAnswerTxt());
                    String qb5QuestionInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb5QuestionFile));
                    List<String> qb5QuestionList = splitText(qb5QuestionInfo);
                    String qb5q1Info = String.format("{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}", qb5QuestionList.get(2), "a");

                    String qb5AnswerInfo = TextFormatUtils.decodeUrl(TextFileHelper.readFileUtf8(qb5AnswerFile));
                    List<String> qb5AnswerList = splitText(qb5AnswerInfo);
                    String qb5a1Info = String.format("{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}", qb5AnswerList.get(0), "b");

                    PartEngineRule.Rule ruleQB5 = new PartEngineRule.Rule();
                    ruleQB5.setRefText(String.format("\"refText\":{\"role\":\"%s\",\"lm\":%s}", "b", "[" + qb5q1Info + "," + qb5a1Info + "]"));
                    ruleQB5.setAudioPath(qb5Path);
                    ruleQB5.setPart(qCode);
                    ruleQB5.setCoreType(coreType);
                    ruleQB5.setCode(7);
                    ruleList.add(ruleQB5);
                } else if ("3".equals(qCode)) {
                    String coreType = TalkConstants.PARTIAL_EXAM_CODE;
                    PartEngineRule.Rule ruleC = new PartEngineRule.Rule();
                    QuestionInfo.PartInfo partInfo = partInfoList.get(0);
                    QuestionInfo.PartInfo.StepInfo stepInfo = partInfo.getStepInfos().get(partInfo.getStepInfos().size() - 1);
                    String answerTxt = stepInfo.getAnswerTxt();
                    if (!TextUtils.isEmpty(answerTxt)) {
                        // Unlike part 1, newlines in the part-3 answer text are kept and only
                        // converted and escaped.
                        answerTxt = JsonHelper.quoteContent(TextFormatUtils.toHalfWidth(TextFileHelper.readFileWithCharset(configPath.concat(answerTxt), "utf-8")));
                    }

                    ruleC.setAudioPath(configPath.concat(TalkConstants.PART_C_RECORD_FILE));
                    // Part 3 wraps the single reference answer in an lm array with answer 1, for
                    // example "refText":{"lm":[{"answer":1,"text":"..."}]}.
                    String contentInfo = String.format("{\"answer\":1,\"text\":\"%s\"}", answerTxt);
                    ruleC.setRefText(String.format("\"refText\":{\"lm\":[%s]}", contentInfo));
                    ruleC.setPart(qCode);
                    ruleC.setCoreType(coreType);
                    ruleC.setKeywords("");
                    ruleC.setCode(0);
                    ruleList.add(ruleC);
                }

                ruleInfo.setRuleList(ruleList);
                // The engine receives examId and the full rule set and reports back through this
                // callback.
                EngineManager.getInstance(AndroidUtils.getAppContext()).evaluate(examId, ruleInfo, new EngineManager.EngineCallback() {
                    @Override
                    public void onResult(int code, String msg, String jsonData, Map<String, String> voiceMap) {
                        LevelLogger.info(tag, jsonData);

                        // The raw result JSON and the voice map go to the view before any upload
                        // is tried.
                        if (getView() != null) {
                            getView().onFinish(jsonData, voiceMap);
                        }

                        boolean runOntime;
                        // Answers under eCode "4" are only shown and never uploaded. Any other
                        // eCode uploads only when the network is connected, and otherwise shows a
                        // hint.
                        if ("4".equals(eCode)) {
                            runOntime = false;
                        } else {
                            runOntime = true;
                        }

                        if (runOntime) {
                            if (NetworkUtils.isNetworkConnected()) {
                                // Argument order matters: examId goes in as uploadAnswer's stuCode
                                // and uCode as its qCode.
                                uploadAnswer(examId, uCode, eCode, jsonData, voiceMap, stuName);
                            } else {
                                if (getView() != null) {
                                    getView().showHint("请检查网络！");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LevelLogger.info(tag, code + ":" + msg);
                        // Engine failures go to the view's onResult with the engine's code and
                        // message, not to showHint.
                        if (getView() != null) {
                            getView().onResult(code, msg);
                        }
                    }
                });

                // The part list is emitted only after the rules are handed to the engine. Any
                // exception before this point goes to onError instead.
                emitter.onNext(partInfoList);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<QuestionInfo.PartInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<QuestionInfo.PartInfo> questionList) {
                        onPartsLoaded(questionList);
                    }

                    public void onPartsLoaded(List<QuestionInfo.PartInfo> questionList) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (getView() != null) {
                            // String.valueOf turns a null exception message into the text "null"
                            // rather than passing null to the view.
                            getView().showHint(String.valueOf(e.getMessage()));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the evaluated score JSON and audio paths with the presenter title to the server. A
     * body code of "0000" shows scoreInfo through showMessage, and any other code shows the
     * server's msg as a hint.
     */
    public void uploadAnswer(String stuCode, String qCode, String eCode,
                             String scoreInfo, Map<String, String> audioPathMap, String stuName) {
        engineModel.saveOralAnswer(getTitle(), stuCode, qCode, eCode, scoreInfo, audioPathMap,
                stuName, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                        String code = baseInfo.getCode();
                        if ("0000".equals(code)) {
                            if (getView() != null) {
                                getView().showMessage(scoreInfo);
                            }
                        } else {
                            if (getView() != null) {
                                getView().showHint(baseInfo.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Expects parts in the order A, B, C at indices 0 to 2. Each part's JSON must hold a PartA,
     * PartB or PartC object with an Info child. A missing key or a short list throws and is
     * forwarded to onError.
     */
    private void mergeScores(String stuCode, List<PartBean> parts) {
        // Collects the file maps of all three parts, and a later part overwrites any key repeated
        // from an earlier one.
        Map fileMap = new ConcurrentHashMap<>();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    double scoreA, scoreB, scoreC;
                    int levelA, levelB, levelC;
                    int statusA, statusB, statusC;

                    PartBean partA = parts.get(0);
                    String partAJson = partA.getJson();
                    JSONObject partAObject = new JSONObject(partAJson).getJSONObject("PartA").getJSONObject("Info");
                    scoreA = partAObject.getDouble("Score");
                    levelA = partAObject.getInt("SLevel");
                    statusA = partAObject.getInt("ScoreStatus");

                    fileMap.putAll(partA.getFileMap());

                    PartBean partB = parts.get(1);
                    String partBJson = partB.getJson();
                    JSONObject partBObject = new JSONObject(partBJson).getJSONObject("PartB").getJSONObject("Info");
                    scoreB = partBObject.getDouble("Score");
                    levelB = partBObject.getInt("SLevel");
                    statusB = partBObject.getInt("ScoreStatus");

                    fileMap.putAll(partB.getFileMap());

                    PartBean partC = parts.get(2);
                    String partCJson = partC.getJson();
                    JSONObject partCObject = new JSONObject(partCJson).getJSONObject("PartC").getJSONObject("Info");
                    scoreC = partCObject.getDouble("Score");
                    levelC = partCObject.getInt("SLevel");
                    statusC = partCObject.getInt("ScoreStatus");

                    fileMap.putAll(partC.getFileMap());

                    // Scores are summed, while levels are averaged with integer division. For
                    // example, levels 3, 4 and 4 give 11 / 3 = 3.
                    double score = scoreA + scoreB + scoreC;
                    int level = levelA + levelB + levelC;
                    level = level / 3;

                    // Statuses are OR-ed, so all zero stays 0 and any nonzero part makes the whole
                    // -1. For example, 0, 2 and 0 give 2, which becomes -1.
                    int status = statusA | statusB | statusC;
                    if (status != 0) {
                        status = -1;
                    }

                    StringBuilder jsonValue = new StringBuilder();
                    jsonValue.append("{");
                    jsonValue.append("\"ScoreInfo\":{");
                    // Each number is written as a quoted string, for example "Score":"255.5".
                    jsonValue.append("\"Score\":").append("\"").append(score).append("\",");
                    jsonValue.append("\"SLevel\":").append("\"").append(level).append("\",");
                    jsonValue.append("\"ScoreStatus\":").append("\"").append(status).append("\",");
                    jsonValue.append("\"OralAnswerInfo\":{");
                    // Every part's JSON is followed by a comma, and the final comma is deleted
                    // after the loop. This joins all entries of parts, not just the first three.
                    for (PartBean partBean : parts) {
                        String json = partBean.getJson();
                        jsonValue.append(json).append(",");
                    }

                    jsonValue.deleteCharAt(jsonValue.length() - 1);
                    // The three closing braces close OralAnswerInfo, ScoreInfo and then the outer
                    // object, in that order.
                    jsonValue.append("}");
                    jsonValue.append("}");
                    jsonValue.append("}");

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors go to the observer, whose onError only prints the stack trace.
                    emitter.onError(e);
                }

            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String combinedScore) {
                        onScoreMerged(combinedScore);
                    }

                    public void onScoreMerged(String combinedScore) {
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
     * Splits on TalkConstants.SPLIT_DELIMITER, which String.split treats as a regular expression.
     * Each piece is escaped as JSON string content, since the callers place it inside a JSON string.
     */
    private List<String> splitText(String text) {
        // A delimiter that appears nowhere leaves the whole text as the single piece.
        String[] array = text.split(TalkConstants.SPLIT_DELIMITER);
        List<String> list = new ArrayList<>();
        for (String item : array) {
            // Empty pieces are dropped, so list indices count only non-empty text. If the text
            // starts with the delimiter, the empty first piece is skipped and get(0) returns the
            // first real piece.
            if (!TextUtils.isEmpty(item)) {
                list.add(JsonHelper.quoteContent(item));
            }
        }
        return list;
    }

}
