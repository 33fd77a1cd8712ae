/*
 * Loads listening-and-speaking question material and builds scored results for a
 * ListenTalkQuestionView, running each job through RxUtils.execute and guarding every view call
 * with a null check. Question config comes either from a local Config.xml (xmlParse,
 * getQuestionData) or from an XML stream downloaded by getXmlConfig. getQuestionResult combines
 * that config, the text files its steps point to and a graded-answer JSON into one
 * ListenTalkResultInfo for part type "1", "2" or "3". parseQuestionAnswer extracts the oral-answer
 * JSON from a wider score payload. removeQuestionAnswer asks the server to reset a question and
 * only then deletes local recordings and saved progress.
 */
package com.wh.listen.talk.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.IOUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.SharePreferenceUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl;
import com.gardavio.eng100.base.utils.rxjava.RxUtils;
import com.wh.listen.talk.bean.ListenTalkResultInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;
import com.wh.listen.talk.constant.TalkConstant;
import com.wh.listen.talk.pro.model.ListenTalkModel;
import com.wh.listen.talk.pro.view.ListenTalkQuestionView;
import com.wh.listen.talk.utils.TalkUtils;
import com.wh.listen.talk.utils.XMLStreamUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 对话
 **/
public class ListenTalkQuestionPresenter extends BasePresenter<ListenTalkQuestionView> {

  //模型，与后台打交道
  private final ListenTalkModel listenTalkModel;

  /**
   * Builds the model once per presenter; only removeQuestionAnswer uses it, for the server-side
   * reset request.
   */
  public ListenTalkQuestionPresenter(AppCompatActivity context) {
    super(context);
    listenTalkModel = new ListenTalkModel();
  }

  /**
   * 解析xml
   *
   * @param xmlUrl
   * @return
   */
  private List<QuestionInfo.PartInfo> xmlParse(String xmlUrl) {
    // Expects a folder, not the XML file itself: it appends a separator and the fixed name
    // Config.xml, so a folder such as /data/q1 becomes /data/q1/Config.xml.
    String xmlUrlPath = xmlUrl.concat(File.separator).concat("Config.xml");
    QuestionInfo questionInfo = XMLStreamUtils.xml2Bean(xmlUrlPath);
    // Returns the parsed sections unchanged; getQuestionResult later reads only section 0.
    List<QuestionInfo.PartInfo> partInfos = questionInfo.getPartInfos();
    return partInfos;
  }

  /**
   * 获取问题
   *
   * @param questionUrl
   */
  public void getQuestionData(final String questionUrl) {
    // The task parses, emits the section list once and completes, so onComplete hides the progress
    // that onSubscribe showed.
    RxUtils.execute(e -> { e.onNext(xmlParse(questionUrl)); e.onComplete(); }, new ObserverImpl<List<QuestionInfo.PartInfo>>() {
      @Override
      public void onSubscribe(Disposable d) {
        // Each view call is guarded because the screen may already be detached when an
        // asynchronous callback arrives.
        if (getView() != null) getView().showProgress();
      }

      @Override
      public void onNext(List<QuestionInfo.PartInfo> table) {
        if (getView() != null) getView().loadDataSuccess(table);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        // Under the RxJava contract onComplete does not follow onError, so the progress must be
        // hidden here before the failure message is shown.
        if (getView() != null) getView().hideProgress();
        if (getView() != null) getView().loadDataFailure("解析出错");
      }

      @Override
      public void onComplete() {
        if (getView() != null) getView().hideProgress();
      }
    }, getContext());
  }


  /**
   * 解析试题数据返回和本地试题信息，组装成结果类型
   *
   * @param qcode      试题code
   * @param qpart      PartType
   * @param answerJson 试题返回数据，Json
   * @param scoreInfo  试题满分
   */
  public void getQuestionResult(final String isTest, final String qpart, final String qcode, final String answerJson,final String scoreInfo, final String xmlUrl, final QuestionInfo xMLResult) {
    // The whole build sits in one try block, so a missing file, bad JSON or out-of-range index
    // ends in e.onError and the view's loadDataFailure rather than in a partial result.
    RxUtils.execute(e -> {
      try {
        ListenTalkResultInfo questionListInfo = new ListenTalkResultInfo();
        List<ListenTalkResultInfo.Question> part = new ArrayList<>();
        //得到试题的路径
        String talkUrl = null;
        // With no xmlUrl the local question folder for qpart and qcode is used. A given xmlUrl is
        // used as the base unchanged, so it must already end with a separator for the relative
        // paths appended below.
        if (TextUtils.isEmpty(xmlUrl)) {
          talkUrl = TalkUtils.getListenTalkPath(qpart, qcode).concat(File.separator);
          // In test mode ("1") the base becomes the part-type "4" folder of qcode plus the PartA,
          // PartB or PartC subfolder chosen by qpart. This is the same layout removeAnswerRecord
          // clears for part type "4". Any other qpart leaves the bare "4" folder.
          if("1".equals(isTest)){
            talkUrl = TalkUtils.getListenTalkPath("4", qcode).concat(File.separator);
            if ("1".equals(qpart)) {
              talkUrl = talkUrl.concat(TalkConstant.PARTA).concat(File.separator);
            } else if ("2".equals(qpart)) {
              talkUrl = talkUrl.concat(TalkConstant.PARTB).concat(File.separator);
            } else if ("3".equals(qpart)) {
              talkUrl = talkUrl.concat(TalkConstant.PARTC).concat(File.separator);
            }
          }
        } else {
          talkUrl = xmlUrl;
        }

        //所有section的数据
        List<QuestionInfo.PartInfo> partInfos = null;
        // A QuestionInfo already fetched by getXmlConfig is reused; otherwise Config.xml is parsed
        // again from talkUrl. The same null test later decides whether text is read from disk with
        // IOUtils or downloaded with getTextContent.
        if (xMLResult == null) {
          partInfos = xmlParse(talkUrl);
        } else {
          partInfos = xMLResult.getPartInfos();
        }
        //获取第一个section数据，用于解析StepInfo相关数据
        QuestionInfo.PartInfo partInfo = partInfos.get(0);
        // Every relative path read below comes from the step list of this first section only.
        List<QuestionInfo.PartInfo.StepInfo> stepInfo = partInfo.getStepInfos();
        //PartA、PartC，题集全部的答案
        if ("1".equals(qpart) || "3".equals(qpart)) {
          // The graded JSON is parsed once for both parts; afterwards only the getPartA or
          // getPartC branch matching qpart is read.
          OralAnswerInfoBean resultInfo = GsonUtil.json2Bean(answerJson, OralAnswerInfoBean.class);
          // For parts A and C, the reference answer text and answer audio come from the last step
          // of the first section.
          QuestionInfo.PartInfo.StepInfo questionInfoA = stepInfo.get(stepInfo.size() - 1);
          //试题答案的txt的文档
          String answerTxtPath = questionInfoA.getAnswerTxt();
          // Local mode reads the file as UTF-8. Remote mode downloads it, and getTextContent
          // yields an empty string on any failure. If answerTxt is empty the variable keeps that
          // value and is split as-is below.
          if (xMLResult == null) {
            //试题答案txt文档数据
            if (!TextUtils.isEmpty(answerTxtPath))
              answerTxtPath = IOUtils.readAvailableText(talkUrl.concat(answerTxtPath), "utf-8");
          } else {
            if (!TextUtils.isEmpty(answerTxtPath))
              answerTxtPath = getTextContent(talkUrl.concat(answerTxtPath));
          }
          //原字符串
          String originText = getOriginalList(answerTxtPath).get(0);
          // The original text is the first non-empty piece after splitting on
          // TalkConstant.splitLetters. An empty text yields no pieces, so get(0) throws and the
          // catch reports a parse error.
          questionListInfo.setOrginalText(originText);
          String answerAudioUrl = questionInfoA.getAnswerPath();//答案音频
          // A relative audio path is resolved against talkUrl, and an empty one stays empty. The
          // same path is stored both on the result and on its single question.
          if (!TextUtils.isEmpty(answerAudioUrl))
            answerAudioUrl = talkUrl.concat(answerAudioUrl);
          questionListInfo.setAudioPath(answerAudioUrl);

          ListenTalkResultInfo.Question question = new ListenTalkResultInfo.Question();
          question.setAnswerAudio(answerAudioUrl);//题答案音频
          question.setAnswerENGText(originText);//原文
          // Part A stores the overall score, the level and the sub-scores of the first
          // question-list entry, and it is the only part here that sets the evaluation details.
          if ("1".equals(qpart)) {
            //partA
            OralAnswerInfoBean.PartABean partABean = resultInfo.getPartA();
            OralAnswerInfoBean.InfoBean infoBean = partABean.getInfo();
            //获取考评意见，只有PartA有考评字段
            String details = infoBean.getQuestionList().get(0).getDetails();
            question.setDetails(details);
            questionListInfo.setScore(infoBean.getScore());//试题得分
            questionListInfo.setsLevel(infoBean.getSLevel());//级别
            // scoreInfo is passed through as the full score without any parsing.
            questionListInfo.setFullScore(scoreInfo);//总满分
            OralAnswerInfoBean.InfoBean.QuestionListBean partAQuestionBean = infoBean.getQuestionList().get(0);
            OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean scoreDetailBean = partAQuestionBean.getScoreDetail();
            questionListInfo.setAccuracy(scoreDetailBean.getAccuracy());//准确度
            questionListInfo.setIntegrity(scoreDetailBean.getIntegrity());//完整度
            questionListInfo.setRhythm(scoreDetailBean.getRhythm());//韵律
            questionListInfo.setFluency(scoreDetailBean.getFluency());//流利度
            questionListInfo.setPron(scoreDetailBean.getPron());//发音正确度
            questionListInfo.setWaveTimes(partAQuestionBean.getWaveTimes());//作答时间
            // The learner's recording is the filePath from the JSON when present; otherwise the
            // bare fileName is resolved against talkUrl. Every part below uses this same rule.
            String recordAudio = TextUtils.isEmpty(partAQuestionBean.getFilePath()) ? talkUrl.concat(partAQuestionBean.getFileName()) : partAQuestionBean.getFilePath();
            question.setRecordAudio(recordAudio);
            question.setWaveTimes(partAQuestionBean.getWaveTimes());
          } else if ("3".equals(qpart)) {
            //partC
            OralAnswerInfoBean.PartCBean partCBean = resultInfo.getPartC();
            // Part C sets the score, level and answer time from its first question-list entry, but
            // no accuracy, fluency or other sub-scores and no details.
            OralAnswerInfoBean.InfoBean infoBean = partCBean.getInfo();
            questionListInfo.setScore(infoBean.getScore());//试题得分
            questionListInfo.setsLevel(infoBean.getSLevel());//等级
            questionListInfo.setFullScore(scoreInfo);//总满分
            OralAnswerInfoBean.InfoBean.QuestionListBean partCQuestionBean = infoBean.getQuestionList().get(0);//小项得分
            String recordAudio = TextUtils.isEmpty(partCQuestionBean.getFilePath()) ? talkUrl.concat(partCQuestionBean.getFileName()) : partCQuestionBean.getFilePath();
            question.setRecordAudio(recordAudio);
            question.setWaveTimes(partCQuestionBean.getWaveTimes());
            questionListInfo.setWaveTimes(partCQuestionBean.getWaveTimes());//作答时间
          }
          // Parts A and C always produce a question list with exactly one entry.
          part.add(question);
          questionListInfo.setQuestionList(part);
        } else if ("2".equals(qpart)) {
          //partB,每个题都有答案
          String orginalText;
          String ask1;
          String ask2;
          String ask3;
          if (xMLResult == null) {
            orginalText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(1).getTextPath()));
            ask1 = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(3).getTxtPath()));
            ask2 = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(7).getTxtPath()));
            ask3 = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(11).getTxtPath()));
          } else {
            orginalText = getTextContent(talkUrl.concat(stepInfo.get(1).getTextPath()));
            ask1 = getTextContent(talkUrl.concat(stepInfo.get(3).getTxtPath()));
            ask2 = getTextContent(talkUrl.concat(stepInfo.get(7).getTxtPath()));
            ask3 = getTextContent(talkUrl.concat(stepInfo.get(11).getTxtPath()));
          }

          String ask1Answer;
          String ask2Answer;
          String ask3Answer;
          if (xMLResult == null) {
            //答案数据
            ask1Answer = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(4).getAnswerTxt()));
            ask2Answer = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(8).getAnswerTxt()));
            ask3Answer = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(12).getAnswerTxt()));
          } else {
            //答案数据
            ask1Answer = getTextContent(talkUrl.concat(stepInfo.get(4).getAnswerTxt()));
            ask2Answer = getTextContent(talkUrl.concat(stepInfo.get(8).getAnswerTxt()));
            ask3Answer = getTextContent(talkUrl.concat(stepInfo.get(12).getAnswerTxt()));
          }
          //partB 有5个对象,注意顺序不能乱
          String question1;
          String question2;
          String question3;
          String question4;
          String question5;
          if (xMLResult == null) {
            question1 = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(16).getTextPath()));
            question2 = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(19).getTextPath()));
            question3 = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(22).getTextPath()));
            question4 = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(25).getTextPath()));
            question5 = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(28).getTextPath()));
          } else {
            question1 = getTextContent(talkUrl.concat(stepInfo.get(16).getTextPath()));
            question2 = getTextContent(talkUrl.concat(stepInfo.get(19).getTextPath()));
            question3 = getTextContent(talkUrl.concat(stepInfo.get(22).getTextPath()));
            question4 = getTextContent(talkUrl.concat(stepInfo.get(25).getTextPath()));
            question5 = getTextContent(talkUrl.concat(stepInfo.get(28).getTextPath()));
          }
          //上面问的音频答案
          String ask1AnswerAudio = talkUrl.concat(stepInfo.get(5).getWavPath());
          // The ask answer audio comes from steps 5, 9 and 13. The question audio comes from the
          // same steps that hold the question text, and is later passed to setQuestionAudio.
          String ask2AnswerAudio = talkUrl.concat(stepInfo.get(9).getWavPath());
          String ask3AnswerAudio = talkUrl.concat(stepInfo.get(13).getWavPath());
          //题目的音频答案
          String question1AnswerAudio = talkUrl.concat(stepInfo.get(16).getWavPath());
          String question2AnswerAudio = talkUrl.concat(stepInfo.get(19).getWavPath());
          String question3AnswerAudio = talkUrl.concat(stepInfo.get(22).getWavPath());
          String question4AnswerAudio = talkUrl.concat(stepInfo.get(25).getWavPath());
          String question5AnswerAudio = talkUrl.concat(stepInfo.get(28).getWavPath());
          //上面的ask
          String ask1RecordAudio = talkUrl.concat(TalkConstant.PARTB_ASK1_RECORD_RESULT);
          // These are fixed record file names under talkUrl, the same names removeAnswerRecord
          // deletes for part type "2".
          String ask2RecordAudio = talkUrl.concat(TalkConstant.PARTB_ASK2_RECORD_RESULT);
          String ask3RecordAudio = talkUrl.concat(TalkConstant.PARTB_ASK3_RECORD_RESULT);
          //问题下面的记录音频列表
          String question1RecordAudio = talkUrl.concat(TalkConstant.PARTB_QUESTION1_RECORD_RESULT);
          String question2RecordAudio = talkUrl.concat(TalkConstant.PARTB_QUESTION2_RECORD_RESULT);
          String question3RecordAudio = talkUrl.concat(TalkConstant.PARTB_QUESTION3_RECORD_RESULT);
          String question4RecordAudio = talkUrl.concat(TalkConstant.PARTB_QUESTION4_RECORD_RESULT);
          String question5RecordAudio = talkUrl.concat(TalkConstant.PARTB_QUESTION5_RECORD_RESULT);

          String ask1AnswerText;
          String ask2AnswerText;
          String ask3AnswerText;
          if (xMLResult == null) {
            //回答数据
            ask1AnswerText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(5).getTextPath()));
            ask2AnswerText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(9).getTextPath()));
            ask3AnswerText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(13).getTextPath()));
          } else {
            //回答数据
            ask1AnswerText = getTextContent(talkUrl.concat(stepInfo.get(5).getTextPath()));
            ask2AnswerText = getTextContent(talkUrl.concat(stepInfo.get(9).getTextPath()));
            ask3AnswerText = getTextContent(talkUrl.concat(stepInfo.get(13).getTextPath()));
          }

          //答题数据结果
          String question1AnswerText;
          String question2AnswerText;
          String question3AnswerText;
          String question4AnswerText;
          String question5AnswerText;
          if (xMLResult == null) {
            question1AnswerText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(18).getAnswerTxt()));
            question2AnswerText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(21).getAnswerTxt()));
            question3AnswerText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(24).getAnswerTxt()));
            question4AnswerText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(27).getAnswerTxt()));
            question5AnswerText = IOUtils.readAvailableText(talkUrl.concat(stepInfo.get(30).getAnswerTxt()));
          } else {
            question1AnswerText = getTextContent(talkUrl.concat(stepInfo.get(18).getAnswerTxt()));
            question2AnswerText = getTextContent(talkUrl.concat(stepInfo.get(21).getAnswerTxt()));
            question3AnswerText = getTextContent(talkUrl.concat(stepInfo.get(24).getAnswerTxt()));
            question4AnswerText = getTextContent(talkUrl.concat(stepInfo.get(27).getAnswerTxt()));
            question5AnswerText = getTextContent(talkUrl.concat(stepInfo.get(30).getAnswerTxt()));
          }

          // Part B's info holds the overall score and an eight-entry question list. Entries 0 to 2
          // are matched to ask1 to ask3 and entries 3 to 7 to question1 to question5, purely by
          // index.
          OralAnswerInfoBean resultInfo = GsonUtil.json2Bean(answerJson, OralAnswerInfoBean.class);
          OralAnswerInfoBean.PartBBean partBBean = resultInfo.getPartB();
          OralAnswerInfoBean.InfoBean infoBean = partBBean.getInfo();
          // Each of the eight items gets an equal share of the full score by integer division. For
          // example, a parsed full score of 20 gives 20 / 8 = 2 per item, and a missing scoreInfo
          // leaves 0.
          int singleScore = 0;
          if (!TextUtils.isEmpty(scoreInfo)) {
            singleScore = NumberFormatUtils.parseFloorInt(scoreInfo) / 8;
          }
          questionListInfo.setFullScore(scoreInfo);
          questionListInfo.setScore(infoBean.getScore());//试题得分
          questionListInfo.setsLevel(infoBean.getSLevel());//级别
          List<OralAnswerInfoBean.InfoBean.QuestionListBean> answerlList = infoBean.getQuestionList();
          //ask1
          OralAnswerInfoBean.InfoBean.QuestionListBean ask1Bean = answerlList.get(0);
          // Each item result is filled with prompt text and audio from the config files, and with
          // the recording, score and answer time from its own JSON entry.
          ListenTalkResultInfo.Question ask1Result = new ListenTalkResultInfo.Question();

          // The decoded ask text is split on TalkConstant.splitLetters with empty pieces dropped.
          // Piece 2 becomes the English prompt and piece 3 the Chinese one, so the file needs at
          // least four non-empty pieces.
          ask1 = StringUtils.decode(ask1);
          List<String> ask1List = getOriginalList(ask1);
          ask1Result.setQuestionCHText(ask1List.get(3));//中文
          ask1Result.setQuestionENGText(ask1List.get(2));//英文
          ask1Result.setAnswerAudio(ask1AnswerAudio);
          ask1Result.setRecordAudio(TextUtils.isEmpty(ask1Bean.getFilePath()) ? talkUrl.concat(ask1Bean.getFileName()) : ask1Bean.getFilePath());

          // Only the first non-empty piece of the spoken-answer text is kept, as the English
          // answer.
          ask1AnswerText = StringUtils.decode(ask1AnswerText);
          List<String> answer1List = getOriginalList(ask1AnswerText);
          ask1Result.setAnswerENGText(answer1List.get(0));//英文
          // All eight items share the per-item full score computed above, while each item's earned
          // score comes from its own JSON entry.
          ask1Result.setFullScore(String.valueOf(singleScore));
          ask1Result.setScore(ask1Bean.getScore());
          ask1Result.setWaveTimes(ask1Bean.getWaveTimes());
          part.add(ask1Result);

          ////ask2
          OralAnswerInfoBean.InfoBean.QuestionListBean ask2Bean = answerlList.get(1);
          // ask2 repeats the ask1 steps using JSON entry 1 and config steps 7 and 9.
          ListenTalkResultInfo.Question ask2Result = new ListenTalkResultInfo.Question();
          ask2 = StringUtils.decode(ask2);
          List<String> ask2List = getOriginalList(ask2);
          ask2Result.setQuestionCHText(ask2List.get(3));//中文
          ask2Result.setQuestionENGText(ask2List.get(2));//英文
          ask2Result.setAnswerAudio(ask2AnswerAudio);
          ask2Result.setRecordAudio(TextUtils.isEmpty(ask2Bean.getFilePath()) ? talkUrl.concat(ask2Bean.getFileName()) : ask2Bean.getFilePath());

          ask2AnswerText = StringUtils.decode(ask2AnswerText);
          List<String> answer2List = getOriginalList(ask2AnswerText);
          ask2Result.setAnswerENGText(answer2List.get(0));//英文
          ask2Result.setFullScore(String.valueOf(singleScore));
          ask2Result.setScore(ask2Bean.getScore());
          ask2Result.setWaveTimes(ask2Bean.getWaveTimes());
          part.add(ask2Result);

          ////ask3
          OralAnswerInfoBean.InfoBean.QuestionListBean ask3Bean = answerlList.get(2);
          // ask3 repeats the same steps using JSON entry 2 and config steps 11 and 13.
          ListenTalkResultInfo.Question ask3Result = new ListenTalkResultInfo.Question();

          ask3 = StringUtils.decode(ask3);
          List<String> ask3List = getOriginalList(ask3);
          ask3Result.setQuestionCHText(ask3List.get(3));//中文
          ask3Result.setQuestionENGText(ask3List.get(2));//英文
          ask3Result.setAnswerAudio(ask3AnswerAudio);
          ask3Result.setRecordAudio(TextUtils.isEmpty(ask3Bean.getFilePath()) ? talkUrl.concat(ask3Bean.getFileName()) : ask3Bean.getFilePath());

          ask3AnswerText = StringUtils.decode(ask3AnswerText);
          List<String> answer3List = getOriginalList(ask3AnswerText);
          ask3Result.setAnswerENGText(answer3List.get(0));//英文
          ask3Result.setFullScore(String.valueOf(singleScore));
          ask3Result.setScore(ask3Bean.getScore());
          ask3Result.setWaveTimes(ask3Bean.getWaveTimes());
          part.add(ask3Result);

          ////question1
          OralAnswerInfoBean.InfoBean.QuestionListBean question1Bean = answerlList.get(3);
          // Questions differ from asks in three ways: only piece 2 (English) of the question text
          // is used, no Chinese text is set, and the step audio goes to questionAudio rather than
          // answerAudio.
          ListenTalkResultInfo.Question question1Result = new ListenTalkResultInfo.Question();

          question1 = StringUtils.decode(question1);
          List<String> question1List = getOriginalList(question1);
          question1Result.setQuestionENGText(question1List.get(2));//英文
          question1Result.setQuestionAudio(question1AnswerAudio);
          question1Result.setRecordAudio(TextUtils.isEmpty(question1Bean.getFilePath()) ? talkUrl.concat(question1Bean.getFileName()) : question1Bean.getFilePath());

          question1AnswerText = StringUtils.decode(question1AnswerText);
          List<String> answer4List = getOriginalList(question1AnswerText);
          question1Result.setAnswerENGText(answer4List.get(0));//英文
          question1Result.setFullScore(String.valueOf(singleScore));
          question1Result.setScore(question1Bean.getScore());
          question1Result.setWaveTimes(question1Bean.getWaveTimes());
          part.add(question1Result);

          ////question2
          OralAnswerInfoBean.InfoBean.QuestionListBean question2Bean = answerlList.get(4);
          // question2 repeats question1 using JSON entry 4 and config steps 19 and 21.
          ListenTalkResultInfo.Question question2Result = new ListenTalkResultInfo.Question();
          question2 = StringUtils.decode(question2);
          List<String> question2List = getOriginalList(question2);
          question2Result.setQuestionENGText(question2List.get(2));//英文
          question2Result.setQuestionAudio(question2AnswerAudio);
          question2Result.setRecordAudio(TextUtils.isEmpty(question2Bean.getFilePath()) ? talkUrl.concat(question2Bean.getFileName()) : question2Bean.getFilePath());

          question2AnswerText = StringUtils.decode(question2AnswerText);
          List<String> answer5List = getOriginalList(question2AnswerText);
          question2Result.setAnswerENGText(answer5List.get(0));//英文
          question2Result.setFullScore(String.valueOf(singleScore));
          question2Result.setScore(question2Bean.getScore());
          question2Result.setWaveTimes(question2Bean.getWaveTimes());
          part.add(question2Result);

          ////question3
          OralAnswerInfoBean.InfoBean.QuestionListBean question3Bean = answerlList.get(5);
          // question3 uses JSON entry 5 and config steps 22 and 24.
          ListenTalkResultInfo.Question question3Result = new ListenTalkResultInfo.Question();

          question3 = StringUtils.decode(question3);
          List<String> question3List = getOriginalList(question3);
          question3Result.setQuestionENGText(question3List.get(2));//英文
          question3Result.setQuestionAudio(question3AnswerAudio);
          question3Result.setRecordAudio(TextUtils.isEmpty(question3Bean.getFilePath()) ? talkUrl.concat(question3Bean.getFileName()) : question3Bean.getFilePath());

          question3AnswerText = StringUtils.decode(question3AnswerText);
          List<String> answer6List = getOriginalList(question3AnswerText);
          question3Result.setAnswerENGText(answer6List.get(0));//英文
          question3Result.setFullScore(String.valueOf(singleScore));
          question3Result.setScore(question3Bean.getScore());
          question3Result.setWaveTimes(question3Bean.getWaveTimes());
          part.add(question3Result);

          ////question4
          OralAnswerInfoBean.InfoBean.QuestionListBean question4Bean = answerlList.get(6);
          // question4 uses JSON entry 6 and config steps 25 and 27.
          ListenTalkResultInfo.Question question4Result = new ListenTalkResultInfo.Question();

          question4 = StringUtils.decode(question4);
          List<String> question4List = getOriginalList(question4);
          question4Result.setQuestionENGText(question4List.get(2));//英文
          question4Result.setQuestionAudio(question4AnswerAudio);
          question4Result.setRecordAudio(TextUtils.isEmpty(question4Bean.getFilePath()) ? talkUrl.concat(question4Bean.getFileName()) : question4Bean.getFilePath());

          question4AnswerText = StringUtils.decode(question4AnswerText);
          List<String> answer7List = getOriginalList(question4AnswerText);
          question4Result.setAnswerENGText(answer7List.get(0));//英文
          question4Result.setFullScore(String.valueOf(singleScore));
          question4Result.setScore(question4Bean.getScore());
          question4Result.setWaveTimes(question4Bean.getWaveTimes());
          part.add(question4Result);

          ////question5
          OralAnswerInfoBean.InfoBean.QuestionListBean question5Bean = answerlList.get(7);
          // question5 uses the last JSON entry, index 7, and config steps 28 and 30, so the list
          // needs all eight entries.
          ListenTalkResultInfo.Question question5Result = new ListenTalkResultInfo.Question();

          question5 = StringUtils.decode(question5);
          List<String> question5List = getOriginalList(question5);
          question5Result.setQuestionENGText(question5List.get(2));//英文
          question5Result.setQuestionAudio(question5AnswerAudio);
          question5Result.setRecordAudio(TextUtils.isEmpty(question5Bean.getFilePath()) ? talkUrl.concat(question5Bean.getFileName()) : question5Bean.getFilePath());

          question5AnswerText = StringUtils.decode(question5AnswerText);
          List<String> answer8List = getOriginalList(question5AnswerText);
          question5Result.setAnswerENGText(answer8List.get(0));//英文
          question5Result.setFullScore(String.valueOf(singleScore));
          question5Result.setScore(question5Bean.getScore());
          question5Result.setWaveTimes(question5Bean.getWaveTimes());
          part.add(question5Result);

          // Items are added in the order ask1 to ask3 then question1 to question5, which is the
          // order the view receives them in.
          questionListInfo.setQuestionList(part);
          // The combined audio path comes from the videoPath of step 1, the same step whose
          // textPath supplied the dialogue text.
          questionListInfo.setAudioPath(talkUrl.concat(stepInfo.get(1).getVideoPath()));//合成音频路径
          questionListInfo.setOrginalText(orginalText);
          questionListInfo.setAudioPath(talkUrl.concat(stepInfo.get(1).getVideoPath()));//合成音频路径
        }
        // Exactly one result is emitted per call on success; the observer passes it to the view.
        e.onNext(questionListInfo);
      } catch (Exception ex) {
        ex.printStackTrace();
        e.onError(ex);
      }
    }, new ObserverImpl<ListenTalkResultInfo>() {
      @Override
      public void onNext(ListenTalkResultInfo table) {
        if (getView() != null) getView().loadQuestionResult(table);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        // Every failure, whether a missing file, an empty download, bad JSON or a short list,
        // reaches the view as the same parse-error message.
        if (getView() != null) getView().loadDataFailure("解析出错");
      }
    }, getContext());
  }


  /**
   * 获得数据源
   *
   * @param str
   * @return
   */
  private List<String> getOriginalList(String str) {
    //原字符串
    String[] originalText;
    // String.split treats TalkConstant.splitLetters as a regular expression, and the empty strings
    // produced by leading or adjacent separators are dropped. For example, pieces "", "A", "", "B"
    // become [A, B], so callers' indexes count only non-empty pieces. A null str throws
    // NullPointerException.
    originalText = str.split(TalkConstant.splitLetters);
    List<String> originalTexts = new ArrayList<>();
    for (String s : originalText) {
      if (!TextUtils.isEmpty(s))
        originalTexts.add(s);
    }
    return originalTexts;
  }

  /**
   * 试题答案
   */
  public void parseQuestionAnswer(String questionAnswerJson) {
    // The lambda cannot assign a local variable, so this one-element array carries the
    // re-serialized JSON to the observer. It is filled before e.onNext, so onNext reads the value
    // from the same run.
    final String[] json = {""};
    RxUtils.execute(e -> {
      ScoreJsonBean scoreJsonBean = GsonUtil.json2Bean(questionAnswerJson, ScoreJsonBean.class);
      // The oral-answer part of the score info is serialized back into a separate JSON string, so
      // the view receives both the whole bean and that sub-document.
      String answerJson = GsonUtil.bean2Json(scoreJsonBean.getScoreInfo().getOralAnswerInfo());
      json[0] = answerJson;
      e.onNext(scoreJsonBean);
    }, new ObserverImpl<ScoreJsonBean>() {
      @Override
      public void onSubscribe(Disposable d) {
        if (getView() != null) getView().showProgress();
      }

      @Override
      public void onNext(ScoreJsonBean table) {
        if (getView() != null) getView().parseQuestionPartInfo(table, json[0]);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        if (getView() != null) getView().loadDataFailure("解析出错");
      }

      @Override
      public void onComplete() {
        if (getView() != null) getView().hideProgress();
      }
    }, getContext());
  }

  /**
   * 删除试题记录
   *
   * @param qcode
   * @param partType
   * @param ucode
   * @param deviceToken
   */
  public void removeQuestionAnswer(final String qcode, final String partType, String ucode, String deviceToken) {
    // Without a network the view is told at once and no request is sent.
    if (!NetUtils.isNetworkAvailable()) {
      if (getView() != null) getView().loadDataFailure("网络异常");
    } else {
      // The server reset is requested first, and local files are removed only after it succeeds. A
      // failed or rejected request leaves local recordings and progress untouched.
      listenTalkModel.requestDoAgain(getTag(), qcode, ucode, deviceToken, new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
          String responseResult = response.body();
          BaseInfo baseInfo = GsonUtil.json2Bean(responseResult, BaseInfo.class);
          String code = baseInfo.getCode();
          String msg = baseInfo.getMsg();
          // "0000" is the success code. Any other code shows the server's msg text to the user.
          if ("0000".equals(code)) {
            //删除本地作答记录
            removeAnswerRecord(qcode, partType);
          } else {
            //失败
            if (getView() != null) getView().loadDataFailure(msg);
          }
        }

        @Override
        public void onError(Response<String> response) {
          super.onError(response);
          // Transport failures show a fixed network-error message instead of any server text.
          if (getView() != null) getView().loadDataFailure("网络异常！");
        }
      });
    }
  }

  /**
   * Clears the saved answer progress stored under ANSWER_PROGRESS plus qcode, then deletes the
   * record files for the part type. An unknown part type still clears the progress and reports
   * success.
   */
  private void removeAnswerRecord(final String qcode, final String partType) {
    RxUtils.execute(e -> {
      try {
        // This is the base folder for the part; for "4" it is the combined folder whose PartA,
        // PartB and PartC subfolders getQuestionResult reads in test mode.
        String talkUrlPath = TalkUtils.getListenTalkPath(partType, qcode).concat(File.separator);
        //清除本地存储的作答进度
        SharePreferenceUtils.removeValue(TalkConstant.SHARE_NAME, TalkConstant.ANSWER_PROGRESS.concat(qcode));
        if ("1".equals(partType)) {
          String aremovePath = talkUrlPath.concat(TalkConstant.PARTA_RECORD_RESULT);
          FileHelper.deleteFile(aremovePath);
        } else if ("2".equals(partType)) {
          // Part B has eight recordings, one per ask and one per question, matching the eight
          // entries read in getQuestionResult.
          String bremovePath1 = talkUrlPath.concat(TalkConstant.PARTB_ASK1_RECORD_RESULT);
          String bremovePath2 = talkUrlPath.concat(TalkConstant.PARTB_ASK2_RECORD_RESULT);
          String bremovePath3 = talkUrlPath.concat(TalkConstant.PARTB_ASK3_RECORD_RESULT);
          String bremovePath4 = talkUrlPath.concat(TalkConstant.PARTB_QUESTION1_RECORD_RESULT);
          String bremovePath5 = talkUrlPath.concat(TalkConstant.PARTB_QUESTION2_RECORD_RESULT);
          String bremovePath6 = talkUrlPath.concat(TalkConstant.PARTB_QUESTION3_RECORD_RESULT);
          String bremovePath7 = talkUrlPath.concat(TalkConstant.PARTB_QUESTION4_RECORD_RESULT);
          String bremovePath8 = talkUrlPath.concat(TalkConstant.PARTB_QUESTION5_RECORD_RESULT);

          FileHelper.deleteFile(bremovePath1);
          FileHelper.deleteFile(bremovePath2);
          FileHelper.deleteFile(bremovePath3);
          FileHelper.deleteFile(bremovePath4);
          FileHelper.deleteFile(bremovePath5);
          FileHelper.deleteFile(bremovePath6);
          FileHelper.deleteFile(bremovePath7);
          FileHelper.deleteFile(bremovePath8);
        } else if ("3".equals(partType)) {
          String cremovePath = talkUrlPath.concat(TalkConstant.PARTC_RECORD_RESULT);
          FileHelper.deleteFile(cremovePath);
        } else if ("4".equals(partType)) {
          //PartA
          String aPartUrlPath = talkUrlPath.concat(TalkConstant.PARTA).concat(File.separator);
          // Part type "4" clears all three part subfolders, using the same file names as part
          // types 1 to 3.
          String aremovePath = aPartUrlPath.concat(TalkConstant.PARTA_RECORD_RESULT);
          FileHelper.deleteFile(aremovePath);

          //PartB
          String bPartUrlPath = talkUrlPath.concat(TalkConstant.PARTB).concat(File.separator);
          String bremovePath1 = bPartUrlPath.concat(TalkConstant.PARTB_ASK1_RECORD_RESULT);
          String bremovePath2 = bPartUrlPath.concat(TalkConstant.PARTB_ASK2_RECORD_RESULT);
          String bremovePath3 = bPartUrlPath.concat(TalkConstant.PARTB_ASK3_RECORD_RESULT);
          String bremovePath4 = bPartUrlPath.concat(TalkConstant.PARTB_QUESTION1_RECORD_RESULT);
          String bremovePath5 = bPartUrlPath.concat(TalkConstant.PARTB_QUESTION2_RECORD_RESULT);
          String bremovePath6 = bPartUrlPath.concat(TalkConstant.PARTB_QUESTION3_RECORD_RESULT);
          String bremovePath7 = bPartUrlPath.concat(TalkConstant.PARTB_QUESTION4_RECORD_RESULT);
          String bremovePath8 = bPartUrlPath.concat(TalkConstant.PARTB_QUESTION5_RECORD_RESULT);

          FileHelper.deleteFile(bremovePath1);
          FileHelper.deleteFile(bremovePath2);
          FileHelper.deleteFile(bremovePath3);
          FileHelper.deleteFile(bremovePath4);
          FileHelper.deleteFile(bremovePath5);
          FileHelper.deleteFile(bremovePath6);
          FileHelper.deleteFile(bremovePath7);
          FileHelper.deleteFile(bremovePath8);

          //PartC
          String cPartUrlPath = talkUrlPath.concat(TalkConstant.PARTC).concat(File.separator);
          String cremovePath = cPartUrlPath.concat(TalkConstant.PARTC_RECORD_RESULT);
          FileHelper.deleteFile(cremovePath);
        }
        // true is emitted once all deletes for the part have been attempted; the view receives it
        // through removeAnswerFinish.
        e.onNext(true);
      } catch (Exception ex) {
        ex.printStackTrace();
        e.onError(ex);
      }
    }, new ObserverImpl<Boolean>() {
      @Override
      public void onSubscribe(Disposable d) {
        if (getView() != null) getView().showProgress();
      }

      @Override
      public void onNext(Boolean table) {
        if (getView() != null) getView().removeAnswerFinish(table);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        // A failure during local cleanup is reported with the generic parse-error message, even
        // though the server reset has already succeeded.
        if (getView() != null) getView().loadDataFailure("解析出错");
      }

      @Override
      public void onComplete() {
        if (getView() != null) getView().hideProgress();
      }
    }, getContext());
  }

  /**
   * 获取文本内容
   *
   * @return
   */
  public String getTextContent(String url) {
    // Performs a blocking GET through OkGo's synchronous execute, tagged with the presenter's tag;
    // getQuestionResult calls it inside its task to fetch remote text. A non-successful response
    // or an IOException yields an empty string instead of an exception.
    String content = "";
    try {
      okhttp3.Response response = OkGo.<String>get(url).tag(getTag())
        .execute();
      // The body is read only on success. Otherwise the response is closed to release its
      // connection.
      if (response.isSuccessful()) content = response.body().string();
      else response.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return content;
  }

  /**
   * 通过网络请求解析XML
   *
   * @param url
   */
  public void getXmlConfig(final String url) {
    // Downloads and parses the config XML, emitting one QuestionInfo and completing; the view
    // receives it through loadXmlConfig and can pass it on as xMLResult.
    RxUtils.execute(e -> {
      HttpURLConnection conn = null;
      try {
        URL urll = new URL(url);
        conn = (HttpURLConnection) urll.openConnection();
        conn.setRequestMethod("GET");
        // Connect and read each time out after 5000 ms, and the timeout exception is caught below
        // and sent to onError.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        // Only HTTP 200 is parsed. Any other status becomes an error, which the observer shows as
        // the generic parse-error message.
        if (conn.getResponseCode() == 200) {
          // Try-with-resources closes the stream before the finally block disconnects the
          // connection.
          try (InputStream is = conn.getInputStream()) {
            QuestionInfo questionInfo = XMLStreamUtils.xml2Bean(is);
            e.onNext(questionInfo);
            e.onComplete();
          }
        } else {
          e.onError(new Exception("网络错误！"));
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        e.onError(ex);
      } finally {
        // conn is still null if the URL was malformed or openConnection failed, so disconnect is
        // skipped in that case.
        if (conn != null) conn.disconnect();
      }
    }, new ObserverImpl<QuestionInfo>() {
      @Override
      public void onSubscribe(Disposable d) {
        if (getView() != null) getView().showProgress();
      }

      @Override
      public void onNext(QuestionInfo table) {
        if (getView() != null) getView().loadXmlConfig(table);
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        // As in getQuestionData, onComplete does not run after an error, so the progress must be
        // hidden here.
        if (getView() != null) getView().hideProgress();
        if (getView() != null) getView().loadDataFailure("解析出错");
      }

      @Override
      public void onComplete() {
        if (getView() != null) getView().hideProgress();
      }
    }, getContext());
  }
}
