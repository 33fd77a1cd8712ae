/*
 * Builds an ordered playlist of QuestionAudio entries for one listening practice unit from files
 * in a question directory, and fills section and topic titles and audio paths into the given
 * TableBean questions. loadQuestionAudio runs buildQuestions on the io scheduler and hands the
 * resulting questions, together with the shared audios list, to the view on the main thread.
 * buildQuestions clears and refills the audios field under a lock, and createAudio numbers each
 * entry from the audioCount counter. When the question files exist, mergeAudio writes every entry
 * into one MP3 by raw byte concatenation. Each entry contributes its split audio, its own audio
 * (twice for section 2), and one Empty.mp3 for every full 5 seconds of its afterTime.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.listentest.bean.QuestionAudio;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo.TableBean;
import com.gardavio.eng100.listentest.pro.question.contract.QuestionAudioView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 【分段试题音频】试题音频加载与拼接逻辑
 */

public class QuestionAudioPresenter extends ActivityPresenter<QuestionAudioView> {
    /**
     * Source of each entry's code; createAudio increments it after building each entry, and
     * buildQuestions does not reset it.
     */
    private int audioCount = 0;
    /**
     * Shared playlist that buildQuestions refills; the view receives this same list object, not a
     * copy.
     */
    private List<QuestionAudio> audios = new ArrayList<>();
    /**
     * Serialises buildQuestions so that two loads cannot clear and append to audios at the same
     * time.
     */
    private Lock lock = new ReentrantLock();

    public QuestionAudioPresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }


    /**
     * siteAudio and siteText are the intro audio file name and its text, passed to buildQuestions
     * as topicTitleAudio and topicTitleText.
     */
    public void loadQuestionAudio(boolean isQuestionExist, String practiceDirPath, String type, String unitNumber, String siteAudio, String siteText, List<TableBean> tableBeans) {
        Observable.create(new ObservableOnSubscribe<List<TableBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<TableBean>> emitter) throws Exception {
                        try {
                            List<TableBean> questionInfos = buildQuestions(isQuestionExist, practiceDirPath, type, unitNumber, siteAudio, siteText, tableBeans);
                            emitter.onNext(questionInfos);
                            emitter.onComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure, including a NumberFormatException from a non-numeric
                            // sortNum, reaches onError below, which only prints the stack trace,
                            // so the view gets no update.
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object result) {

                        // The observer is raw, so the emitted list arrives as Object and is cast
                        // back.
                        handleResult((List<TableBean>) result);
                    }

                    private void handleResult(List<TableBean> questionInfo) {
                        if (questionInfo != null && getView() != null) {
                            // The view receives both the playlist built by createAudio and the
                            // annotated questions.
                            getView().showAudioAndTables(audios, questionInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onComplete() {
                        LevelLogger.info("onComplete");
                    }
                });
    }


    /**
     * 开始加载试题：分段试题音频
     *
     * @param practiceDirPath Practice目录
     * @param tableBeans      试题信息
     * @return 试题信息
     */
    @SuppressWarnings("SpellCheckingInspection")
    private List<TableBean> buildQuestions(boolean isQuestionExist, String practiceDirPath, String type, String unitNumber, String topicTitleAudio, String topicTitleText, List<TableBean> tableBeans) throws IOException {
        lock.lock();
        try {
        // The new list holds the same TableBean objects as the caller's list, so the setters below
        // change the caller's beans too.
        List<TableBean> questions = new ArrayList<>();
        questions.clear();
        questions.addAll(tableBeans);
        audios.clear();//清空
        // Type "1" uses the unit-specific question path; every other type uses the common practice
        // path.
        String questionDir = "1".equals(type) ? AppUtils.getQPath(practiceDirPath, unitNumber) : AppUtils.getCommonPath(practiceDirPath);
        String splitPath = questionDir.concat("Split.mp3");
        // A missing Split.mp3 becomes an empty string, which mergeAudio treats as no separator.
        if (!new File(splitPath).exists()) {
            splitPath = "";
            LevelLogger.info("split.mp3不存在");
        }
        String secondsPath = questionDir.concat("Empty.mp3");
        // A missing Empty.mp3 becomes an empty string, which disables all blank padding in
        // mergeAudio.
        if (!new File(secondsPath).exists()) {
            secondsPath = "";
            LevelLogger.info("Empty.mp3不存在");
        }

        //本单元练习介绍
        if (!TextUtils.isEmpty(topicTitleAudio)) {
            String introPath = questionDir.concat(topicTitleAudio);
            if (new File(introPath).exists()) {
                // Type 2 keeps topicTitleText as literal text rather than reading it from a file.
                QuestionAudio questionAudio = createAudio(2, 0, introPath, "", topicTitleText, 0, 0);
                questionAudio.setPage(0);
                audios.add(questionAudio);
            } else {
                LevelLogger.error(introPath + "文件找不到！");
            }
        }

        //第一部分开始音频：后面没有Topic_One_Begin.mp3时追加5秒空白
        String sectionOneBeginPath = questionDir.concat("Section_One_Begin.mp3");
        QuestionAudio sectionAudio;
        if (new File(sectionOneBeginPath).exists()) {
            // Section_One_Begin gets 5 seconds of trailing blank only when no Topic_One_Begin
            // follows; otherwise the topic intro below carries that 5-second pause.
            if (new File(questionDir.concat("Topic_One_Begin.mp3")).exists()) {
                sectionAudio = createAudio(3, 0, sectionOneBeginPath, "", questionDir.concat("Section_One_Begin.txt"), 0, 0);
                sectionAudio.setPage(0);
            } else {
                sectionAudio = createAudio(3, 0, sectionOneBeginPath, "", questionDir.concat("Section_One_Begin.txt"), 5, 0);
                sectionAudio.setPage(0);
            }
            audios.add(sectionAudio);
        } else {
            LevelLogger.error(sectionOneBeginPath + "文件找不到！");
            sectionAudio = null;
        }

        //第一部分题型介绍音频
        String topicOneBeginPath = questionDir.concat("Topic_One_Begin.mp3");
        QuestionAudio topicBeginAudio;
        if (new File(topicOneBeginPath).exists()) {
            topicBeginAudio = createAudio(3, 0, topicOneBeginPath, "", questionDir.concat("Topic_One_Begin.txt"), 5, 0);
            topicBeginAudio.setPage(0);
            audios.add(topicBeginAudio);
        } else {
            LevelLogger.error(topicOneBeginPath + "文件找不到！");
            topicBeginAudio = null;
        }
        // This requires at least one TableBean with at least one question; the first question
        // receives the opening topic and section titles and audio paths.
        if (topicBeginAudio != null) {
            questions.get(0).getQuestionList().get(0).setTopicTitle(topicBeginAudio.getText());
            questions.get(0).getQuestionList().get(0).setTopicTitleAudio(topicBeginAudio.getAudio());
        }
        if (sectionAudio != null) {
            questions.get(0).getQuestionList().get(0).setSectionText(sectionAudio.getText());
            questions.get(0).getQuestionList().get(0).setSectionAudio(sectionAudio.getAudio());
        }

        // Running count of questions up to and including the current table, used to name the
        // Topic_first_last title file.
        int totalSize = 0;
        for (int i = 0; i < tableBeans.size(); i++) {
            TableBean tableBean = tableBeans.get(i);
            String topicAudio = tableBean.getTopicAudio();
            String topicText = tableBean.getTopicText();
            int topicCategory = Integer.valueOf(tableBean.getSortNum());
            int size = tableBean.getQuestionList().size();
            totalSize += size;
            // Categories above 5 get a title audio and a body that is played twice, padded by 5
            // seconds per question.
            if (topicCategory > 5) {
                switch (topicCategory) {
                    // Category 6 marks the boundary between section one and section two, so both
                    // the section one end audio and the section two start audio are queued before
                    // it.
                    case 6:
                        //第一部分结束音频+分隔
                        String sectionOneEndPath = questionDir.concat("Section_One_End.mp3");
                        if (new File(sectionOneEndPath).exists()) {
                            questions.get(i).getQuestionList().get(0).setSectionEndAudio(sectionOneEndPath);
                            QuestionAudio questionAudio = createAudio(3, 0, sectionOneEndPath, splitPath, questionDir.concat("Section_One_End.txt"), 0, 0);
                            questionAudio.setPage(5);
                            audios.add(questionAudio);
                        } else {
                            LevelLogger.error(sectionOneEndPath + "文件找不到！");
                        }

                        //第二部分开始音频
                        String sectionTwoBeginPath = questionDir.concat("Section_Two_Begin.mp3");
                        File sectionTwoBeginFile = new File(sectionTwoBeginPath);

                        QuestionAudio questionAudio = createAudio(3, 0, sectionTwoBeginPath, "", questionDir.concat("Section_Two_Begin.txt"), 0, 0);
                        if (sectionTwoBeginFile.exists()) {
                            questionAudio.setPage(6);
                            audios.add(questionAudio);
                            questions.get(i).getQuestionList().get(0).setSectionAudio(sectionTwoBeginPath);
                            questions.get(i).getQuestionList().get(0).setSectionText(questionAudio.getText());
                        } else {
                            LevelLogger.error(sectionTwoBeginPath + "文件找不到！");
                        }
                        break;
                    default:
                        break;
                }
                //大题标题音频
                String topicVideoName = "Topic_".concat(String.valueOf(totalSize - size + 1)).concat("_").concat(String.valueOf(totalSize));
                String topicVideoPath = questionDir.concat(topicVideoName + ".mp3");
                if (new File(topicVideoPath).exists()) {
                    // The blank after the title is 5 seconds per question; for 3 questions that is
                    // 15, which becomes three Empty.mp3 copies.
                    QuestionAudio questionAudio = createAudio(3, 0, topicVideoPath, splitPath, questionDir.concat(topicVideoName + ".txt"), size * 5, 0);
                    questionAudio.setPage(i + 2);
                    audios.add(questionAudio);
                    TableBean.QuestionListBean questionListBean = questions.get(i).getQuestionList().get(0);
                    String test = questionListBean.getTopicTitle();
                    // A question without a title takes both the title text and the title audio
                    // path; one that already has a title only gets its text replaced when it
                    // differs, and its audio path is kept.
                    if (TextUtils.isEmpty(test)) {
                        questions.get(i).getQuestionList().get(0).setTopicTitleAudio(topicVideoPath);
                        questions.get(i).getQuestionList().get(0).setTopicTitle(questionAudio.getText());
                        questionListBean.setTopicTitle(questionAudio.getText());
                    } else {
                        if (!test.equals(questionAudio.getText())) {
                            questionListBean.setTopicTitle(questionAudio.getText());
                        }
                    }
                } else {
                    LevelLogger.error(topicVideoPath + "文件找不到！");
                }
                String topicPath = resolvePath(topicAudio);
                if (new File(topicPath).exists()) {
                    // Section 2 makes mergeAudio write this audio twice in a row, followed by
                    // size*5 seconds of blank.
                    QuestionAudio questionAudio = createAudio(4, 2, topicPath, splitPath, topicText, size * 5, 0);
                    questionAudio.setPage(i + 2);
                    questionAudio.setAfter(size * 5);
                    questionAudio.setBefore(size * 5);
                    audios.add(questionAudio);
                } else {
                    LevelLogger.error(topicPath + "文件找不到！");
                }
                // Category 10 closes section two; its end text overwrites the section text already
                // set on the first question.
                if (topicCategory == 10) {
                    //第二部分结束音频
                    String sectionTwoEndName = "Section_Two_End.mp3";
                    String sectionTwoEndPath = questionDir.concat(sectionTwoEndName);
                    if (new File(sectionTwoEndPath).exists()) {

                        QuestionAudio questionAudio = createAudio(3, 0, sectionTwoEndPath, splitPath, questionDir.concat("Section_Two_End.txt"), 0, 0);
                        questionAudio.setPage(11);
                        questions.get(i).getQuestionList().get(0).setSectionEndAudio(sectionTwoEndPath);
                        questions.get(i).getQuestionList().get(0).setSectionText(questionAudio.getText());
                        audios.add(questionAudio);
                    } else {
                        LevelLogger.error(sectionTwoEndPath + "文件找不到！");
                    }
                }

            } else {
                //topicCategory<=5
                if (topicCategory == 5) {
                    String topicPath = resolvePath(topicAudio);
                    if (new File(topicPath).exists()) {
                        QuestionAudio questionAudio = createAudio(4, 1, topicPath, splitPath, topicText, 5, 0);
                        questionAudio.setPage(5);
                        questionAudio.setBefore(5);
                        questionAudio.setAfter(5);
                        audios.add(questionAudio);
                    } else {
                        LevelLogger.error(topicPath + "文件找不到！");
                    }
                } else {
                    String topicPath = resolvePath(topicAudio);
                    if (new File(topicPath).exists()) {
                        QuestionAudio questionAudio = createAudio(4, 1, topicPath, splitPath, topicText, 10, 0);
                        questionAudio.setPage(i + 1);
                        questionAudio.setBefore(5);
                        questionAudio.setAfter(5);
                        audios.add(questionAudio);
                    } else {
                        LevelLogger.error(topicPath + "文件找不到！");
                    }
                }

            }
        }


        // The merged file is rebuilt only when the questions exist; any old file is deleted first
        // because writeStream opens its target in append mode.
        if (isQuestionExist) {
            String mp3Path = AppUtils.getJointAudio(practiceDirPath, unitNumber);
            if (new File(mp3Path).exists()) {
                FileHelper.deleteFile(mp3Path);
            }

            mergeAudio(audios, secondsPath, mp3Path);
        }
        return questions;
        } finally {
            lock.unlock();
        }
    }


    /**
     * 创建音频对象信息
     *
     * @param type      1:试题文字;2:试题标题音频;3:段落音频;4:试题音频（1、3从文本文件读取文字）
     * @param section   音频分段类型
     * @param path      音频路径
     * @param split     分隔音频路径
     * @param text      音频文字或文字文件路径
     * @param after     播放后追加的空白时长（秒）
     * @param timeType  当前播放时长
     * @return 音频信息
     */
    private QuestionAudio createAudio(int type, int section, String path, String split, String text, int after, int timeType) throws IOException {
        // The type decides where the text comes from: type 1 always reads the text as a file path,
        // type 3 does so only when the path is non-empty, and types 2 and 4 store the trimmed text
        // itself.
        QuestionAudio audio = new QuestionAudio();
        audio.setCode(audioCount);
        audio.setType(type);
        audio.setSplit(split);
        audio.setAudio(path);
        audio.setSection(section);
        // timeType is stored as the current duration; every call shown here passes 0.
        audio.setCurrentDuration(timeType);

        if (type == 1) {
            audio.setText(readTextFile(text.trim()));
        } else if (type == 2) {
            if (!TextUtils.isEmpty(text)) {
                audio.setText(text.trim());
            }
        } else if (type == 3) {
            if (!TextUtils.isEmpty(text)) {
                audio.setText(readTextFile(text.trim()));
            }
        } else if (type == 4) {

            if (!TextUtils.isEmpty(text)) {
                audio.setText(text.trim());
            }
        }
        if (!TextUtils.isEmpty(audio.getText())) {
            LevelLogger.info(audio.getText());
        }
        // This afterTime is what mergeAudio turns into 5-second blank copies, separately from
        // setAfter and setBefore.
        audio.setAfterTime(after);
        audioCount++;
        return audio;
    }

    public String resolvePath(String name) {
        // Plain string concatenation with no separator added, so the name must already carry any
        // subfolder relative to the listening directory.
        return AppDirs.listenDirPath.concat(name);
    }

    /**
     * 以GBK格式加载文本文件
     *
     * @param path 文件路径
     * @return 文本内容
     */
    @SuppressWarnings("SpellCheckingInspection")
    private String readTextFile(String path) throws IOException {

        // The text is read as GBK, and lines are joined with no separator; a missing file yields
        // an empty string and a log entry.
        File f = new File(path);
        StringBuffer content = new StringBuffer();
        if (f.exists()) {
            InputStreamReader read = new InputStreamReader(new FileInputStream(f), "GBK");
            BufferedReader reader = new BufferedReader(read);
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            reader.close();
            read.close();
        } else {
            LevelLogger.error(path + "文件不存在");
        }
        return content.toString();
    }


    /**
     * @param fromList    需要合并的音频列表
     * @param secondsPath 空白音频
     * @param toPath      目标音频:Mp3目录下的.mp3文件
     */
    public void mergeAudio(List<QuestionAudio> fromList, String secondsPath, String toPath) {
        try {
            //文件集合（为了把多个输入流放在一起）
            Vector<FileInputStream> files = new Vector<>();
            for (QuestionAudio audio : fromList) {
                int after = audio.getAfterTime();//空白时长（秒）
                String split = audio.getSplit();
                String attr = audio.getAudio();
                int section = audio.getSection();
                // For each entry the order is split, then audio, then blanks.
                if (!TextUtils.isEmpty(split)) {
                    files.add(new FileInputStream(split));
                    LevelLogger.info("Question", "split:" + split);
                }
                //section为2时音频重复一遍
                if (section == 2) {
                    files.add(new FileInputStream(attr));
                    LevelLogger.info("Question", "audio:" + attr);
                }
                files.add(new FileInputStream(attr));
                LevelLogger.info("Question", "audio:" + attr);
                //每5秒追加一段空白音频
                if (!TextUtils.isEmpty(secondsPath) && after >= 5) {
                    // Only full 5-second steps count: afterTime 12 loops with i=5 and 10 and adds
                    // two blanks, while afterTime 4 adds none.
                    for (int i = 5; i <= after; i += 5) {
                        files.add(new FileInputStream(secondsPath));
                        LevelLogger.info("Question", "seconds5Path:" + secondsPath + ",-----i" + i + "，afterTime：" + after);
                    }
                }
            }
            // SequenceInputStream reads the streams in the order they were added, closing each one
            // when it reaches that stream's end.
            SequenceInputStream inputStream = new SequenceInputStream(files.elements());
            writeStream(inputStream, toPath);
            LevelLogger.info("Question", "toPath:" + toPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将源文件拼在目标文件的后面
     */
    public void appendFile(String source, String toPath) throws Exception {
        File sourceFile = new File(source);
        File toFile = new File(toPath);
        // 打开文件输入流
        BufferedInputStream sourceInput = new BufferedInputStream(new FileInputStream(sourceFile));
        // 打开文件输出流
        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(toFile, true));
        // 临时数据变量
        byte[] b = new byte[2 * 1024];
        int length;
        while ((length = sourceInput.read(b)) != -1) {
            output.write(b, 0, length);// 写出数据
        }
        sourceInput.close();// 关闭输入流
        output.close();// 关闭输出流
    }

    /**
     * 将输入流追加写入到目标文件
     */
    public void writeStream(SequenceInputStream in, String toPath) throws Exception {
        File toFile = new File(toPath);
        // The stream is opened in append mode, which is why buildQuestions deletes the old file
        // before merging.
        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(toFile, true));
        int len;// 读取的字节数
        byte[] b = new byte[1024];
        while ((len = in.read(b)) != -1) {
            output.write(b, 0, len);
            output.flush();
        }
        // Closing the sequence also closes any input streams it has not yet read to the end.
        in.close();
        output.close();
    }


}
