/*
 * Prepares recorded spoken answers for scoring and passes the results on, as the presenter behind
 * a QuestionPagerTextView. uploadTestData loads a question's Config.xml and reads the reference
 * texts from the same folder. It builds one scoring rule per recording for part "1", "2" or "3"
 * and hands them to EngineManager.evaluate. The evaluation result goes first to the view and then
 * to the server through ListenTalkModel: uploadScoreInfo when there is no work ID,
 * submitHomeworkAnswer when there is one. readText loads a text file for display, the engine
 * callback field parses a JSON score and logs the wait, and the getPart builders fill a file map
 * and append fixed JSON fragments.
 */
package com.wh.listen.talk.pro.presenter;

import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvatia.AIEngine;
import com.lanvatia.AIEngineProxy;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.IOUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.wh.listen.talk.bean.LanvatiaInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.PartEngineRule;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.constant.EngineManager;
import com.wh.listen.talk.constant.TalkConstant;
import com.wh.listen.talk.pro.model.ListenTalkModel;
import com.wh.listen.talk.pro.view.QuestionPagerTextView;
import com.wh.listen.talk.utils.TalkUtils;
import com.wh.listen.talk.utils.XMLStreamUtils;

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
 * BasePresenter supplies getView and getTag; each view call in this class first checks getView()
 * for null and drops the result when it is null.
 */
public class QuestionOperationPresenter extends BasePresenter<QuestionPagerTextView> {

    /**
     * Log tag for the engine callback and for the text returned by the evaluation; it is an
     * instance field, not static.
     */
    private String TAG = "CHISHENG";

    private long engine;
    /**
     * Timing pair for the callback's log: waitEndTime is stamped when a JSON message arrives, and
     * the logged wait is its difference from waitStartTime.
     */
    private long waitStartTime;
    private long waitEndTime;

    /**
     * Engine callback: run receives the request id bytes, a message type, and a data buffer of
     * which only the first size bytes are read. It schedules the parsing on the io scheduler and
     * returns at once, so the calling thread does not wait for the parse.
     */
    private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback()
    {
        @Override
        public int run(byte[] id, int type, byte[] data, int size)
        {
            // The source calls neither onNext nor onComplete, so the observer below can only
            // receive an error; the parsed values end up only in the log.
            Observable.create(new ObservableOnSubscribe<List<QuestionInfo.PartInfo>>() {
                @Override
                public void subscribe(ObservableEmitter<List<QuestionInfo.PartInfo>> e) throws Exception {
                    try {
                        // Messages of any other type are ignored and produce no output.
                        if (type == AIEngineProxy.AIENGINE_MESSAGE_TYPE_JSON) {
                            // Both byte arrays are turned into text with the platform default
                            // charset.
                            String strId = new String(id);
                            LogUtils.i(TAG,"call back token id: " + strId );
                            // Only the first size bytes are decoded, and trim drops whitespace
                            // around the JSON. If size exceeds the array length, the String
                            // constructor throws and the catch takes over.
                            String result = new String(data, 0, size).trim();
                            LogUtils.i(TAG, result);
                            LanvatiaInfo lanvatiaInfo = GsonUtil.json2Bean(result, LanvatiaInfo.class);
                            // If getResult returns null, the getter calls below throw and the
                            // exception takes the catch path to onError.
                            LanvatiaInfo.ResultBean resultBean = lanvatiaInfo.getResult();
                            resultBean.getOverall();
                            resultBean.getIntegrity();
                            resultBean.getFluency();
                            resultBean.getPrecision();
                            resultBean.getRank();
                            resultBean.getRhythm();
                            resultBean.getPron();
                            // The logged wait is this timestamp minus waitStartTime, in
                            // milliseconds.
                            waitEndTime = System.currentTimeMillis();
                            LogUtils.d(TAG,"wait time for result: " + (waitEndTime - waitStartTime));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Forwarding the error makes the observer's onError print it a second
                        // time.
                        e.onError(ex);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<QuestionInfo.PartInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(List<QuestionInfo.PartInfo> table) {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });

            // The return value is 0 whatever the parsing outcome, since parsing has only been
            // scheduled at this point.
            return 0;
        }
    };

    /**
     * Performs the two network requests; created once in the constructor and shared by
     * uploadScoreInfo and submitHomeworkAnswer.
     */
    private final ListenTalkModel listenTalkModel;

    /**
     * The activity goes to BasePresenter; the model is built without a context.
     */
    public QuestionOperationPresenter(AppCompatActivity context) {
        super(context);
        listenTalkModel = new ListenTalkModel();
    }

    /**
     * Reads the file at path as UTF-8 on the io scheduler and hands the text to the view on the
     * main thread. Empty text calls emptyData, other text calls loadDataSuccess, and a read error
     * calls loadDataFailure with a fixed message.
     */
    public void readText(final String path) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    // In RxJava 2 a null passed to onNext is turned into an error, so a null read
                    // reaches onError below rather than emptyData.
                    String text = IOUtils.readAvailableText(path, "utf-8");
                    e.onNext(text);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String msg) {
                if (getView() != null) {
                    // Because of that null rule, only an empty string takes this branch.
                    if (TextUtils.isEmpty(msg)) {

                        getView().emptyData();
                    } else {

                        getView().loadDataSuccess(msg);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (getView() != null) {

                    getView().loadDataFailure("解析出错");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

/**
 * Builds the scoring rules for one question part and sends them to the engine, all inside an
 * io-scheduler subscription. QPart chooses the branch: "1" and "3" give one rule each, "2" gives
 * up to eight, and any other value gives an empty list. During rule building only part 2 parses
 * resultJson, to drop questions; the view later gets it back unchanged. workID and deviceToken
 * matter only in the upload step after scoring.
 */
public void uploadTestData(final String ucode, final String workID, final String QPart, final String QCode, final String answerCode, final String resultJson, final String deviceToken) {
        Observable.create(new ObservableOnSubscribe<List<QuestionInfo.PartInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<QuestionInfo.PartInfo>> e) throws Exception {
                try {
                    // The folder path gets its trailing separator once here, so every later file
                    // name is added by plain concatenation, as with "Config.xml" on the next line.
                    String talkPath = TalkUtils.getListenTalkPath(QPart, QCode).concat(File.separator);
                    String xmlPath =talkPath.concat("Config.xml");
                    // Config.xml supplies the steps whose file names each branch reads; if parsing
                    // throws, the catch at the end takes over and nothing is evaluated.
                    QuestionInfo questionInfo = XMLStreamUtils.xml2Bean(xmlPath);

                    List<QuestionInfo.PartInfo> partInfos = questionInfo.getPartInfos();

                    // Carries part, question code, answer code and prior result along with the
                    // rule list set further down; EngineManager.evaluate receives it whole.
                    PartEngineRule partEngineRule = new PartEngineRule();
                    partEngineRule.setPart(QPart);
                    partEngineRule.setQcode(QCode);
                    partEngineRule.setAnswerCode(answerCode);
                    partEngineRule.setResultJson(resultJson);

                    List<PartEngineRule.Rule> ruleList =new ArrayList<>();
                    String refText;
                    // Starts empty and is overwritten by each branch; for part 4 it stays empty.
                    String audioPath="";
                    String coreType;
                    // Part 1: one rule whose reference text is the answer file named by the last
                    // step of the first part info.
                    if ("1".equals(QPart)) {
                        coreType=TalkConstant.CORE_TYPE_PARTA;
                        // The %s is left unquoted because JSONObject.quote below supplies the
                        // quotes and the escaping.
                        refText="\"refText\":{\"lm\":%s}";

                        PartEngineRule.Rule rule = new PartEngineRule.Rule();
                        QuestionInfo.PartInfo partInfo = partInfos.get(0);
                        // The last step is found by size - 1, so an empty step list throws
                        // IndexOutOfBoundsException and ends in the catch.
                        QuestionInfo.PartInfo.StepInfo stepInfo = partInfo.getStepInfos().get(partInfo.getStepInfos().size() - 1);
                        // answerTxt starts as a file name relative to the folder and is replaced
                        // by that file's content. When the name is empty, the empty string itself
                        // becomes the reference text, giving "refText":{"lm":""}.
                        String answerTxt = stepInfo.getAnswerTxt();
                        if (!TextUtils.isEmpty(answerTxt)) {
                            String readFile = IOUtils.readAvailableText(talkPath + answerTxt, "utf-8");
                            LogUtils.i("文章段落",readFile);

                            // Only \n is replaced, so "Hi\nthere" becomes "Hi there", while a \r\n
                            // pair keeps its \r; the part 3 branch matches \r?\n instead.
                            readFile=readFile.replaceAll("\n"," ");

                            // Em dashes become plain hyphens first, then the text goes through
                            // StringUtils.full2Half; part 3 skips the dash step.
                            readFile = StringUtils.full2Half(readFile.replaceAll("—","-"));
                            answerTxt = readFile;
                        }
                        // The part 1 recording is expected under a fixed file name in the question
                        // folder.
                        audioPath= talkPath + TalkConstant.PARTA_RECORD_RESULT;
                        rule.setAudioPath(audioPath);
                        // The answer is quoted and escaped as a JSON string. Example: "Good
                        // morning." gives "refText":{"lm":"Good morning."}.
                        rule.setRefText(String.format(refText, JSONObject.quote(answerTxt)));
                        rule.setPart(QPart);
                        rule.setCoreType(coreType);
                        rule.setKeywords("");
                        // Code is the rule's position among this part's rules; part 1 has only
                        // position 0.
                        rule.setCode(0);
                        ruleList.add(rule);
                        // After the rule is added, the recording is copied to listen.mp3 in a
                        // fixed folder on external storage. If the copy throws, evaluation is
                        // skipped, because this runs before evaluate.
                        String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "com.gardavio.eng100.listening".concat("/listen.mp3");
                        IOUtils.read2Write(audioPath, targetPath);

                    }
                    else if ("2".equals(QPart)) {
                        // Part 2: eight rules, codes 0 to 7, in the order ask 1 to 3 then question
                        // 1 to 5. Each rule's lm is a two-entry array, role a then role b, built
                        // from two text files named by fixed step indices: 3/5, 7/9, 11/13, 16/18,
                        // 19/21, 22/24, 25/27 and 28/30. The config therefore needs at least 31
                        // steps, or get throws and nothing is evaluated.
                        coreType=TalkConstant.CORE_TYPE_PARTB;
                        // Only the first part info's steps are used.
                        List<QuestionInfo.PartInfo.StepInfo> stepInfos = partInfos.get(0).getStepInfos();
                        // role is quoted text, while lm takes the raw JSON array built in
                        // refLines.
                        refText="\"refText\":{\"role\":\"%s\",\"lm\":%s}";
                        // text sits between quotes here, so the value must already be escaped;
                        // getOriginalList does that.
                        String refLmText = "{\"text\": \"%s\", \"active\": \"1\", \"role\": \"%s\"}";
                        // Same as refLmText plus "answer": 1.0, which marks the entry that is
                        // scored.
                        String refLmAnswerText = "{\"text\": \"%s\", \"answer\": 1.0,\"active\": \"1\", \"role\": \"%s\"}";

                        {
                            audioPath = talkPath + TalkConstant.PARTB_ASK1_RECORD_RESULT;
                            StringBuilder refLines = new StringBuilder("[");
                            // The two files of a pair come from different getters: getTxtPath for
                            // step 3 and getTextPath for step 5.
                            String readTxt = talkPath.concat(stepInfos.get(3).getTxtPath());

                            // No charset is passed here, unlike the UTF-8 reads of parts 1 and 3;
                            // the text then goes through StringUtils.decode before splitting.
                            String readTxtText = IOUtils.readAvailableText(readTxt);
                            readTxtText = StringUtils.decode(readTxtText);
                            List<String> roleASegments = getOriginalList(readTxtText);
                            // Index 2 is the third non-empty segment of the role a file; with
                            // fewer than three segments get throws. This entry carries the answer
                            // flag.
                            refLines.append(String.format(refLmAnswerText, roleASegments.get(2), "a"));
                            refLines.append(",");

                            String readTextText  = talkPath.concat(stepInfos.get(5).getTextPath());

                            String textTextNew = IOUtils.readAvailableText(readTextText);
                            textTextNew = StringUtils.decode(textTextNew);
                            List<String> originalList = getOriginalList(textTextNew);
                            // Role b adds its first segment, without the answer flag.
                            refLines.append(String.format(refLmText, originalList.get(0), "b"));

                            refLines.append("]");

                            PartEngineRule.Rule rule = new PartEngineRule.Rule();
                            // Worked example: segments "Where is it?" and "Over there." give
                            // "refText":{"role":"a","lm":[{"text": "Where is it?", "answer":
                            // 1.0,"active": "1", "role": "a"},{"text": "Over there.", "active":
                            // "1", "role": "b"}]}.
                            rule.setRefText(String.format(refText, "a", refLines.toString()));

                            rule.setAudioPath(audioPath);
                            rule.setPart(QPart);
                            rule.setCoreType(coreType);
                            // Code 0 is the first ask recording; codes must match list positions,
                            // because the removal step after the last rule deletes by index.
                            rule.setCode(0);

                            ruleList.add(rule);
                        }

                        {
                            // Ask 2, code 1: same layout as ask 1, from steps 7 and 9.
                            audioPath = talkPath + TalkConstant.PARTB_ASK2_RECORD_RESULT;

                            String roleAPath = talkPath.concat(stepInfos.get(7).getTxtPath());

                            String roleAText = IOUtils.readAvailableText(roleAPath);


                            String roleBPath = talkPath.concat(stepInfos.get(9).getTextPath());

                            String textTextNew = IOUtils.readAvailableText(roleBPath);

                            StringBuilder refLines = new StringBuilder("[");

                            roleAText = StringUtils.decode(roleAText);
                            List<String> roleASegments = getOriginalList(roleAText);
                            refLines.append(String.format(refLmAnswerText, roleASegments.get(2), "a"));
                            refLines.append(",");

                            textTextNew = StringUtils.decode(textTextNew);
                            List<String> roleBSegments = getOriginalList(textTextNew);
                            refLines.append(String.format(refLmText, roleBSegments.get(0), "b"));

                            refLines.append("]");

                            PartEngineRule.Rule rule = new PartEngineRule.Rule();
                            rule.setRefText(String.format(refText, "a", refLines.toString()));

                            rule.setAudioPath(audioPath);
                            rule.setPart(QPart);
                            rule.setCoreType(coreType);
                            rule.setCode(1);

                            ruleList.add(rule);
                        }
                        {
                            // Ask 3, code 2: same layout, from steps 11 and 13.
                            audioPath = talkPath + TalkConstant.PARTB_ASK3_RECORD_RESULT;

                            String roleAPath = talkPath.concat(stepInfos.get(11).getTxtPath());
                            String roleAText = IOUtils.readAvailableText(roleAPath);

                            String roleBPath = talkPath.concat(stepInfos.get(13).getTextPath());
                            String textTextNew = IOUtils.readAvailableText(roleBPath);

                            StringBuilder refLines = new StringBuilder("[");

                            roleAText = StringUtils.decode(roleAText);
                            List<String> roleASegments = getOriginalList(roleAText);
                            refLines.append(String.format(refLmAnswerText, roleASegments.get(2), "a"));
                            refLines.append(",");

                            textTextNew = StringUtils.decode(textTextNew);
                            List<String> roleBSegments = getOriginalList(textTextNew);
                            refLines.append(String.format(refLmText, roleBSegments.get(0), "b"));

                            refLines.append("]");

                            PartEngineRule.Rule rule = new PartEngineRule.Rule();
                            rule.setRefText(String.format(refText, "a", refLines.toString()));

                            rule.setAudioPath(audioPath);
                            rule.setPart(QPart);
                            rule.setCoreType(coreType);
                            rule.setCode(2);

                            ruleList.add(rule);
                        }

                        {
                            // Question 1, code 3. From here the roles swap: role b's text comes
                            // from the step's answer file through getAnswerTxt, role b carries the
                            // answer flag, and the rule's role is "b". Role a still comes from
                            // getTextPath.
                            audioPath = talkPath + TalkConstant.PARTB_QUESTION1_RECORD_RESULT;

                            String roleAPath = talkPath.concat(stepInfos.get(16).getTextPath());
                            String roleAText = IOUtils.readAvailableText(roleAPath);

                            String roleBPath = talkPath.concat(stepInfos.get(18).getAnswerTxt());

                            String textTextNew = IOUtils.readAvailableText(roleBPath);

                            StringBuilder refLines = new StringBuilder("[");

                            roleAText = StringUtils.decode(roleAText);
                            List<String> roleASegments = getOriginalList(roleAText);
                            // Role a's third segment is now plain context, without the answer
                            // flag.
                            refLines.append(String.format(refLmText,roleASegments.get(2), "a"));
                            refLines.append(",");

                            textTextNew = StringUtils.decode(textTextNew);
                            List<String> roleBSegments = getOriginalList(textTextNew);
                            // Role b's first segment is the scored entry.
                            refLines.append(String.format(refLmAnswerText, roleBSegments.get(0), "b"));

                            refLines.append("]");

                            PartEngineRule.Rule rule = new PartEngineRule.Rule();
                            // With the segments from the ask example, this rule would read
                            // "refText":{"role":"b",...}, with the answer flag on the second entry
                            // instead of the first.
                            rule.setRefText(String.format(refText, "b", refLines.toString()));

                            rule.setAudioPath(audioPath);
                            rule.setPart(QPart);
                            rule.setCoreType(coreType);
                            rule.setCode(3);

                            ruleList.add(rule);
                        }
                        {
                            // Question 2, code 4: same layout as question 1, from steps 19 and 21.
                            audioPath = talkPath + TalkConstant.PARTB_QUESTION2_RECORD_RESULT;

                            String roleAPath = talkPath.concat(stepInfos.get(19).getTextPath());

                            String roleAText = IOUtils.readAvailableText(roleAPath);

                            String roleBPath = talkPath.concat(stepInfos.get(21).getAnswerTxt());
                            String textTextNew = IOUtils.readAvailableText(roleBPath);

                            StringBuilder refLines = new StringBuilder("[");

                            roleAText = StringUtils.decode(roleAText);
                            List<String> roleASegments = getOriginalList(roleAText);
                            refLines.append(String.format(refLmText, roleASegments.get(2), "a"));
                            refLines.append(",");

                            textTextNew = StringUtils.decode(textTextNew);
                            List<String> roleBSegments = getOriginalList(textTextNew);
                            refLines.append(String.format(refLmAnswerText, roleBSegments.get(0), "b"));

                            refLines.append("]");

                            PartEngineRule.Rule rule = new PartEngineRule.Rule();
                            rule.setRefText(String.format(refText, "b", refLines.toString()));

                            rule.setAudioPath(audioPath);
                            rule.setPart(QPart);
                            rule.setCoreType(coreType);
                            rule.setCode(4);

                            ruleList.add(rule);
                        }

                        {
                            // Question 3, code 5: steps 22 and 24.
                            audioPath = talkPath + TalkConstant.PARTB_QUESTION3_RECORD_RESULT;

                            String roleAPath = talkPath.concat(stepInfos.get(22).getTextPath());

                            String roleAText = IOUtils.readAvailableText(roleAPath);

                            String roleBPath =talkPath.concat(stepInfos.get(24).getAnswerTxt());

                            String textTextNew = IOUtils.readAvailableText(roleBPath);

                            StringBuilder refLines = new StringBuilder("[");

                            roleAText = StringUtils.decode(roleAText);
                            List<String> roleASegments = getOriginalList(roleAText);
                            refLines.append(String.format(refLmText, roleASegments.get(2), "a"));
                            refLines.append(",");

                            textTextNew = StringUtils.decode(textTextNew);
                            List<String> roleBSegments = getOriginalList(textTextNew);
                            refLines.append(String.format(refLmAnswerText, roleBSegments.get(0), "b"));

                            refLines.append("]");

                            PartEngineRule.Rule rule = new PartEngineRule.Rule();
                            rule.setRefText(String.format(refText, "b", refLines.toString()));

                            rule.setAudioPath(audioPath);
                            rule.setPart(QPart);
                            rule.setCoreType(coreType);
                            rule.setCode(5);

                            ruleList.add(rule);
                        }

                        {
                            // Question 4, code 6: steps 25 and 27.
                            audioPath = talkPath + TalkConstant.PARTB_QUESTION4_RECORD_RESULT;

                            String roleAPath = talkPath.concat(stepInfos.get(25).getTextPath());

                            String roleAText = IOUtils.readAvailableText(roleAPath);

                            String roleBPath = talkPath.concat(stepInfos.get(27).getAnswerTxt());

                            String textTextNew = IOUtils.readAvailableText(roleBPath);

                            StringBuilder refLines = new StringBuilder("[");

                            roleAText = StringUtils.decode(roleAText);
                            List<String> roleASegments = getOriginalList(roleAText);
                            refLines.append(String.format(refLmText, roleASegments.get(2), "a"));
                            refLines.append(",");

                            textTextNew = StringUtils.decode(textTextNew);
                            List<String> roleBSegments = getOriginalList(textTextNew);
                            refLines.append(String.format(refLmAnswerText, roleBSegments.get(0), "b"));

                            refLines.append("]");

                            PartEngineRule.Rule rule = new PartEngineRule.Rule();
                            rule.setRefText(String.format(refText, "b", refLines.toString()));

                            rule.setAudioPath(audioPath);
                            rule.setPart(QPart);
                            rule.setCoreType(coreType);
                            rule.setCode(6);

                            ruleList.add(rule);
                        }

                        {
                            // Question 5, code 7: steps 28 and 30, the last rule in the list.
                            audioPath = talkPath + TalkConstant.PARTB_QUESTION5_RECORD_RESULT;

                            String roleAPath = talkPath.concat(stepInfos.get(28).getTextPath());
                            String roleAText = IOUtils.readAvailableText(roleAPath);

                            String roleBPath = talkPath.concat(stepInfos.get(30).getAnswerTxt());

                            String textTextNew = IOUtils.readAvailableText(roleBPath);

                            StringBuilder refLines = new StringBuilder("[");

                            roleAText = StringUtils.decode(roleAText);
                            List<String> roleASegments = getOriginalList(roleAText);
                            refLines.append(String.format(refLmText, roleASegments.get(2), "a"));
                            refLines.append(",");

                            textTextNew = StringUtils.decode(textTextNew);
                            List<String> roleBSegments = getOriginalList(textTextNew);
                            refLines.append(String.format(refLmAnswerText, roleBSegments.get(0), "b"));

                            refLines.append("]");

                            PartEngineRule.Rule rule = new PartEngineRule.Rule();
                            rule.setRefText(String.format(refText,  "b", refLines.toString()));

                            rule.setAudioPath(audioPath);
                            rule.setPart(QPart);
                            rule.setCoreType(coreType);
                            rule.setCode(7);

                            ruleList.add(rule);
                        }
                        // With prior results, questions whose ScoreStatus is "0" lose their rule.
                        // Entry i of PartB's QuestionList is taken to be rule i, so both lists
                        // must share their order, and a question list longer than eight makes
                        // remove throw. Example: statuses 1,0,1,0,1,1,1,1 remove index 3 and then
                        // index 1, leaving codes 0, 2, 4, 5, 6 and 7.
                        if (!TextUtils.isEmpty(resultJson)) {
                            List<OralAnswerInfoBean.InfoBean.QuestionListBean> questionList = GsonUtil.json2Bean(resultJson, OralAnswerInfoBean.class).getPartB().getInfo().getQuestionList();
                            // Walk backwards so each removal leaves the remaining indices in place
                            for (int index = questionList.size() - 1; index >= 0; index--) {
                                OralAnswerInfoBean.InfoBean.QuestionListBean questionListBean = questionList.get(index);
                                String scoreStatus = questionListBean.getScoreStatus();
                                if ("0".equals(scoreStatus)) {
                                    ruleList.remove(index);
                                }
                            }
                        }
                    }
                    else if ("3".equals(QPart)) {
                        // Part 3: one rule from the last step's answer file, as in part 1, but lm
                        // is a one-entry array whose entry carries answer 1.
                        coreType=TalkConstant.CORE_TYPE_PARTC;
                        refText="\"refText\":{\"lm\":[%s]}";

                        PartEngineRule.Rule rule = new PartEngineRule.Rule();
                        QuestionInfo.PartInfo partInfo = partInfos.get(0);
                        QuestionInfo.PartInfo.StepInfo stepInfo = partInfo.getStepInfos().get(partInfo.getStepInfos().size() - 1);
                        String answerTxt = stepInfo.getAnswerTxt();
                        if (!TextUtils.isEmpty(answerTxt)) {
                            String readFile = IOUtils.readAvailableText(talkPath + answerTxt, "utf-8");

                            // Handles both \r\n and \n, so "a\r\nb" becomes "a b".
                            readFile = readFile.replaceAll("\\r?\\n", " ");
                            readFile = StringUtils.full2Half(readFile);
                            answerTxt = readFile;
                        }
                        audioPath = talkPath + TalkConstant.PARTC_RECORD_RESULT;
                        rule.setAudioPath(audioPath);
                        rule.setRefText(String.format(refText, "{\"answer\":1,\"text\":" + JSONObject.quote(answerTxt) + "}"));
                        rule.setPart(QPart);
                        rule.setCoreType(coreType);
                        rule.setKeywords("");
                        rule.setCode(0);

                        ruleList.add(rule);
                    }
                    else if ("4".equals(QPart)) {
                    }

                    // For part 4 or any other part the list is still empty here and is passed on
                    // as it is.
                    partEngineRule.setRuleList(ruleList);

                    // One shared EngineManager, obtained with the application context.
                    EngineManager engineManager=EngineManager.getInstance(UIUtils.getContext());
                    // Control continues in this callback after scoring; the schedulers of the
                    // surrounding observable do not apply to it.
                    engineManager.evaluate(ucode, partEngineRule, new EngineManager.EngineCallback() {
                        // The answerCode parameter of onResult hides the method's own answerCode,
                        // and it is this value that picks the upload route below.
                        @Override
                        public void onResult(int status, String answerCode, String text, Map<String, String> fileMap) {
                            LogUtils.i(TAG,text);
                            if (getView() != null) {
                                // The view receives the original resultJson, not the new text; the
                                // text goes only to the upload.
                                getView().onReviewSuccess(status, answerCode, resultJson, fileMap);
                            }


                            // wordInfo is an encoded empty array, sent as the error list of a
                            // homework submission.
                            String wordInfo = "[]";
                            // text is encoded before either upload; uploadScoreInfo later decodes
                            // it again to read its part section.
                            text = StringUtils.encoder(text);
                            wordInfo = StringUtils.encoder(wordInfo);

                            // Routing: without a work ID the score is uploaded, and isUpdate is
                            // true only when answerCode is present. With a work ID the homework
                            // submission is used whatever answerCode holds, with mark, star and
                            // rightRate all "0".
                            if (TextUtils.isEmpty(answerCode)) {
                                if (TextUtils.isEmpty(workID)) {
                                    // workID is empty on this path, and answerCode is passed as
                                    // "".
                                    uploadScoreInfo(false, workID, "", ucode, QCode, QPart, text, fileMap, deviceToken);
                                }
                                else {
                                    submitHomeworkAnswer(workID, ucode, "0", "0", "0", text, wordInfo, fileMap, deviceToken);
                                }
                            }
                            else {
                                if (TextUtils.isEmpty(workID)) {
                                    // Here the work ID is empty but answerCode is set, so the
                                    // upload is flagged as an update.
                                    uploadScoreInfo(true, workID, answerCode, ucode, QCode, QPart, text, fileMap, deviceToken);
                                }
                                else {
                                    submitHomeworkAnswer(workID, ucode, "0", "0", "0", text, wordInfo, fileMap, deviceToken);
                                }
                            }
                        }

                        // Scoring failures reach the view, and no upload happens.
                        @Override
                        public void onError(int errorCode, String error) {
                            if (getView() != null) {
                                getView().onReviewFailure(errorCode, error);
                            }
                        }
                    });


                    // Emitted once evaluate returns; the observer below ignores it.
                    e.onNext(partInfos);
                } catch (Exception ex) {
                    // Any exception while building rules, such as a missing step, file or segment,
                    // ends here. It is printed and passed on, but the view is not told.
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<QuestionInfo.PartInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<QuestionInfo.PartInfo> table) {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed; no view method is called for them.
                e.printStackTrace();

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses String.split, so TalkConstant.splitLetters is read as a regular expression. Empty
     * pieces are dropped, so callers' indices count only non-empty segments. With a separator of
     * "#", "#A##B#C" gives [A, B, C], and index 2 is C. Each piece is escaped as JSON string
     * content, since the callers place it inside a JSON string.
     */
    private List<String> getOriginalList(String textTextNew) {
        // A null text throws NullPointerException here, which the caller's catch handles.
        String[] textContents = textTextNew.split(TalkConstant.splitLetters);
        List<String> originalList = new ArrayList<>();
        for (String textContent : textContents) {
            if (!TextUtils.isEmpty(textContent)) {
                originalList.add(JsonHelper.quoteContent(textContent));
            }
        }
        return originalList;
    }

/**
 * Reports success only when the reply's Code is "0000". The sent json is decoded again, and its
 * PartA, PartB or PartC object is chosen by qpart. Any other qpart leaves jsonObject null, and the
 * view hears nothing. A missing Info or ScoreStatus throws into the catch, which reports a failure
 * to the view.
 */
public void uploadScoreInfo(boolean isUpdate, String workID, String answerCode, String ucode, String qcode, final String qpart, final String json, Map<String, String> fileMap, String deviceToken) {
        // Every argument goes to the model unchanged, together with the presenter's tag from
        // getTag.
        listenTalkModel.getRequestData(getTag(), isUpdate, workID, answerCode, ucode, qcode, qpart, json, fileMap, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    // The reply body is read as a flat map of strings; only Code, Msg and
                    // AnswerCode are used.
                    Map<String, String> map = GsonUtil.json2Map(body);
                    String code = map.get("Code");
                    String msg = map.get("Msg");

                    if ("0000".equals(code)) {

                        JSONObject jsonObject = null;
                        // json arrives encoded from uploadTestData, so it is decoded before it is
                        // parsed.
                        String result = StringUtils.decode(json);
                        JSONObject jsonObj = new JSONObject(result);
                        if ("1".equals(qpart)) {
                            jsonObject = jsonObj.getJSONObject("PartA");
                        }
                        else if ("2".equals(qpart)) {
                            jsonObject = jsonObj.getJSONObject("PartB");
                        }
                        else if ("3".equals(qpart)) {
                            jsonObject = jsonObj.getJSONObject("PartC");
                        }

                        if (jsonObject != null) {
                            JSONObject jsonInfo = jsonObject.getJSONObject("Info");
                            String scoreStatus = jsonInfo.getString("ScoreStatus");
                            // This answerCode is the server's AnswerCode from the reply and hides
                            // the parameter of the same name.
                            String answerCode = map.get("AnswerCode");

                            if (getView() != null) {
                                // The view receives the reply's answer code and the decoded json,
                                // not the raw reply.
                                getView().loadDataSuccess(answerCode, result);
                            }
                        }

                    } else {
                        if (getView() != null) {
                            // msg is the reply's Msg, or null if the reply has none.
                            getView().loadDataFailure(msg);
                        }
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    if (getView() != null) {
                        getView().loadDataFailure("解析出错");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network or HTTP failures give a fixed failure message.
                super.onError(response);
                if (getView() != null) {

                    getView().loadDataFailure("长传失败");
                }
            }
        });
    }

/**
 * Adds the part C recording to fileMap if the file exists, then appends a fixed "PartC" member to
 * jsonBuilder. The fragment has no surrounding braces or commas, so the caller must supply them.
 * The map key is the constant's file name up to its last dot; a constant without a dot makes
 * substring(0, -1) throw.
 */
private void getPartC(String talkPath, StringBuilder jsonBuilder, Map<String, String> fileMap) {
        File file = new File(talkPath +  File.separator +TalkConstant.PARTC_RECORD_RESULT);
        if (file.exists()) {
            // Example: a constant "partc.mp3" would give the key "partc", with the file's path as
            // the value.
            fileMap.put(TalkConstant.PARTC_RECORD_RESULT.substring(0, TalkConstant.PARTC_RECORD_RESULT.lastIndexOf(".")), file.getPath());
        }
        // The scores and status values below are fixed strings, not taken from any scoring result.
        jsonBuilder.append("\"PartC\":{");
        jsonBuilder.append("\"Info\":{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"20\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"5\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"QuestionList\":[");
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        // FileName is the file's name even when the file does not exist, and it is inserted
        // without escaping; FilePath stays empty.
        jsonBuilder.append("\"" + file.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        // Closing order: ScoreDetail, the question object, QuestionList, Info, then PartC.
        jsonBuilder.append("}");
        jsonBuilder.append("}");
        jsonBuilder.append("]");
        jsonBuilder.append("}");
        jsonBuilder.append("}");
    }

/**
 * Same pattern as the part C builder for the eight part B recordings. Each existing file goes into
 * fileMap under its name without the extension, and a "PartB" member with eight question objects
 * is appended, in the order ask 1 to 3 then question 1 to 5.
 */
private void getPartB(String talkPath, StringBuilder jsonBuilder, Map<String, String> fileMap) {
        File fileAsk1 = new File(talkPath +  File.separator +TalkConstant.PARTB_ASK1_RECORD_RESULT);
        if (fileAsk1.exists()) {
            fileMap.put(TalkConstant.PARTB_ASK1_RECORD_RESULT.substring(0, TalkConstant.PARTB_ASK1_RECORD_RESULT.lastIndexOf(".")), fileAsk1.getPath());
        }
        File fileAsk2 = new File(talkPath +  File.separator +TalkConstant.PARTB_ASK2_RECORD_RESULT);
        if (fileAsk2.exists()) {
            fileMap.put(TalkConstant.PARTB_ASK2_RECORD_RESULT.substring(0, TalkConstant.PARTB_ASK2_RECORD_RESULT.lastIndexOf(".")), fileAsk2.getPath());
        }
        File fileAsk3 = new File(talkPath +  File.separator +TalkConstant.PARTB_ASK3_RECORD_RESULT);
        if (fileAsk3.exists()) {
            // This entry stores the joined string rather than getPath. File normalizes its path,
            // so the two differ when talkPath already ends with a separator: the join then keeps a
            // double separator that getPath would collapse.
            fileMap.put(TalkConstant.PARTB_ASK3_RECORD_RESULT.substring(0, TalkConstant.PARTB_ASK3_RECORD_RESULT.lastIndexOf(".")), talkPath +  File.separator +TalkConstant.PARTB_ASK3_RECORD_RESULT);
        }

        File fileQuestion1 = new File(talkPath +  File.separator +TalkConstant.PARTB_QUESTION1_RECORD_RESULT);
        if (fileQuestion1.exists()) {
            fileMap.put(TalkConstant.PARTB_QUESTION1_RECORD_RESULT.substring(0, TalkConstant.PARTB_QUESTION1_RECORD_RESULT.lastIndexOf(".")), fileQuestion1.getPath());
        }

        File fileQuestion2 = new File(talkPath +  File.separator +TalkConstant.PARTB_QUESTION2_RECORD_RESULT);
        if (fileQuestion2.exists()) {
            fileMap.put(TalkConstant.PARTB_QUESTION2_RECORD_RESULT.substring(0, TalkConstant.PARTB_QUESTION2_RECORD_RESULT.lastIndexOf(".")), fileQuestion2.getPath());
        }

        File fileQuestion3 = new File(talkPath +  File.separator +TalkConstant.PARTB_QUESTION3_RECORD_RESULT);
        if (fileQuestion3.exists()) {
            fileMap.put(TalkConstant.PARTB_QUESTION3_RECORD_RESULT.substring(0, TalkConstant.PARTB_QUESTION3_RECORD_RESULT.lastIndexOf(".")), fileQuestion3.getPath());
        }

        File fileQuestion4 = new File(talkPath +  File.separator +TalkConstant.PARTB_QUESTION4_RECORD_RESULT);
        if (fileQuestion4.exists()) {
            fileMap.put(TalkConstant.PARTB_QUESTION4_RECORD_RESULT.substring(0, TalkConstant.PARTB_QUESTION4_RECORD_RESULT.lastIndexOf(".")), fileQuestion4.getPath());
        }

        File fileQuestion5 = new File(talkPath +  File.separator  + TalkConstant.PARTB_QUESTION5_RECORD_RESULT);
        if (fileQuestion5.exists()) {
            fileMap.put(TalkConstant.PARTB_QUESTION5_RECORD_RESULT.substring(0, TalkConstant.PARTB_QUESTION5_RECORD_RESULT.lastIndexOf(".")), fileQuestion5.getPath());
        }

        // Every question entry below carries the same fixed values; only FileName differs.
        jsonBuilder.append("\"PartB\":{");
        jsonBuilder.append("\"Info\":{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"20\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"5\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"QuestionList\":[");
        // Entry 1: the first ask recording.
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + fileAsk1.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        jsonBuilder.append("}");
        // The comma after each closing brace separates entries; the last entry closes without one.
        jsonBuilder.append("},");
        // Entry 2: ask recording 2.
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + fileAsk2.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        jsonBuilder.append("}");
        jsonBuilder.append("},");
        // Entry 3: ask recording 3.
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + fileAsk3.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        jsonBuilder.append("}");
        jsonBuilder.append("},");
        // Entry 4: question recording 1.
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + fileQuestion1.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        jsonBuilder.append("}");
        jsonBuilder.append("},");
        // Entry 5: question recording 2.
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + fileQuestion2.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        jsonBuilder.append("}");
        jsonBuilder.append("},");
        // Entry 6: question recording 3.
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + fileQuestion3.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        jsonBuilder.append("}");
        jsonBuilder.append("},");
        // Entry 7: question recording 4.
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + fileQuestion4.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        jsonBuilder.append("}");
        jsonBuilder.append("},");
        // Entry 8: question recording 5, the last one, so it closes without a comma.
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + fileQuestion5.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");

        // Closes ScoreDetail and entry 8, then the array, Info and the PartB object.
        jsonBuilder.append("}");
        jsonBuilder.append("}");
        jsonBuilder.append("]");
        jsonBuilder.append("}");
        jsonBuilder.append("}");
    }

/**
 * Part A counterpart of the part C builder: one recording in fileMap and one question entry with
 * the same fixed values, appended as a "PartA" member.
 */
private void getPartA(String talkPath, StringBuilder jsonBuilder, Map<String, String> fileMap) {
        File file = new File(talkPath +  File.separator +TalkConstant.PARTA_RECORD_RESULT);
        if (file.exists()) {
            fileMap.put(TalkConstant.PARTA_RECORD_RESULT.substring(0, TalkConstant.PARTA_RECORD_RESULT.lastIndexOf(".")), file.getPath());
        }

        jsonBuilder.append("\"PartA\":{");
        jsonBuilder.append("\"Info\":{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"20\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"5\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"QuestionList\":[");
        jsonBuilder.append("{");
        jsonBuilder.append("\"Score\":");
        jsonBuilder.append("\"18\",");
        jsonBuilder.append("\"SLevel\":");
        jsonBuilder.append("\"3\",");
        jsonBuilder.append("\"FileName\":");
        jsonBuilder.append("\"" + file.getName() + "\",");
        jsonBuilder.append("\"FilePath\":");
        jsonBuilder.append("\"\",");
        jsonBuilder.append("\"ScoreStatus\":");
        jsonBuilder.append("\"1\",");
        jsonBuilder.append("\"StatusCode\":");
        jsonBuilder.append("\"1001\",");
        jsonBuilder.append("\"ScoreDetail\":{");
        jsonBuilder.append("\"Integrity\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Accuracy\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Rhythm\":");
        jsonBuilder.append("\"2\",");
        jsonBuilder.append("\"Fluency\":");
        jsonBuilder.append("\"2\"");
        jsonBuilder.append("}");
        jsonBuilder.append("}");
        jsonBuilder.append("]");
        jsonBuilder.append("}");
        jsonBuilder.append("}");
    }

/**
 * Sends a homework answer through the model and reports to the view with submitSuccess or
 * submitFailure. Success needs Code "0000" and a Data string holding a JSON object with
 * AnswerInfo; that value is decoded and passed on. Any other code passes on the reply's Msg, and
 * parse errors or request failures pass on a fixed message.
 */
private void submitHomeworkAnswer(String workID, String userCode, String mark, String star, String rightRate, final String json, String errorList, Map<String, String> fileMap, String deviceToken) {
        listenTalkModel.submitHomeworkAnswerRecord(getTag(), workID, userCode, mark, star, rightRate, json, errorList, fileMap, deviceToken, new StringCallback() {
            // onStart and onFinish only call the superclass and add no behaviour of their own.
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String body = response.body();
                    // The raw reply is written to a fixed file on external storage before parsing.
                    // If that write throws, the catch below reports a failure to the view.
                    IOUtils.toWrite(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.gardavio.eng100.listening/submit_answer_record.txt", body);
                    // If the body does not parse into BaseInfo, the exception goes to the catch.
                    BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                    String code = baseInfo.getCode();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        // Data is taken as a string and parsed again as a JSON object of its own.
                        String data = baseInfo.getData();
                        // A Data value that is not a JSON object, or lacks AnswerInfo, throws into
                        // the catch, which reports a failure to the view.
                        JSONObject jsonObject = new JSONObject(data);
                        String answerInfo = jsonObject.getString("AnswerInfo");
                        // AnswerInfo is decoded with StringUtils.decode before it reaches the
                        // view.
                        answerInfo = StringUtils.decode(answerInfo);
                        if (getView() != null) {
                            getView().submitSuccess(answerInfo);
                        }
                    } else {

                        if (getView() != null) {
                            // The reply's own Msg is shown for a code other than "0000".
                            getView().submitFailure(msg);
                        }
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    if (getView() != null) {
                        getView().submitFailure("上传失败");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Request failures give the same fixed message as the parse errors above.
                super.onError(response);
                if (getView() != null) {

                    getView().submitFailure("上传失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
