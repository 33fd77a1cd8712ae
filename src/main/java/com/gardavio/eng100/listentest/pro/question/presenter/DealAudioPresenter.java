/*
 * Builds the playback plan for a listening test from audio and text files on disk, and can join
 * that plan into one audio file. dealAudioData runs getDealAudioData on an io thread under a lock.
 * That method walks the table rows in order and adds a QuestionAudio entry for the title, each
 * section and topic prompt, and each question audio it finds. It also copies prompt paths and
 * texts onto the first question of matching rows and, when asked, calls jointAudio to concatenate
 * every entry's files. The view then receives a copy of the entries and the table on the main
 * thread.
 */
package com.gardavio.eng100.listentest.pro.question.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.constant.DirManger;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.listentest.bean.QuestionAudio;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;
import com.gardavio.eng100.listentest.pro.question.view.DealAudioView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DealAudioPresenter extends BasePresenter<DealAudioView> {

    /**
     * This is the next code handed out by getQuestionAudio. It is never reset, so codes keep
     * counting up across runs rather than restarting at 0.
     */
    private int index = 0;
    /**
     * The view receives a copy of this list; each getDealAudioData call clears and refills
     * it.
     */
    private List<QuestionAudio> questionAudioList = new ArrayList<>();

    public DealAudioPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Serialises getDealAudioData runs, which share questionAudioList and index. dealAudioData
     * holds it across each run and the copy of questionAudioList that follows.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Call only with lock held, since this clears and refills questionAudioList and advances
     * index. The returned list is new but holds the same TableBean objects as table, so every
     * setter below also changes the caller's beans. IOException comes from reading prompt text
     * files.
     */
    private List<SampleQuestionInfo.TableBean> getDealAudioData(boolean isJoinAudio, String bookCode, String bookType, String qCode, String titleAudio, String titleText, List<SampleQuestionInfo.TableBean> table) throws IOException {
        List<SampleQuestionInfo.TableBean> sampleList = new ArrayList<>();
        sampleList.clear();
        sampleList.addAll(table);
        questionAudioList.clear();
        String common;
        // A bookType of "1" reads from the per-question folder given by AppUtils.getQPath. Any
        // other value, null included, uses the book's common folder.
        if ("1".equals(bookType)) {
            common = AppUtils.getQPath(bookCode, qCode);
        } else {
            common = AppUtils.getCommonPath(bookCode);
        }
        // Split.mp3, when present, plays before end prompts, topic prompts and question audio, but
        // never before the title or the begin prompts, which get an empty split.
        String split = common.concat("Split.mp3");
        File splitF = new File(split);
        if (!splitF.exists()) {
            // An empty path is how jointAudio knows to add no separator, so a missing Split.mp3
            // simply drops separators.
            split = "";
            LogUtils.i("split.mp3不存在");
        }
        String seconds5Path = common.concat("Empty.mp3");
        File empty = new File(seconds5Path);
        if (!empty.exists()) {
            // An empty path makes jointAudio add no silence padding at all, whatever afterTime
            // each entry has.
            seconds5Path = "";
            LogUtils.i("Empty.mp3不存在");
        }

        // Every entry receives this 0 as its currentDuration.
        int drutaion = 0;

        String path;
        // The title entry is added only when titleAudio names an existing file; it keeps titleText
        // inline (type 2) and sits on page 0.
        if (!TextUtils.isEmpty(titleAudio)) {
            path = common.concat(titleAudio);
            File file = new File(path);
            if (file.exists()) {
                QuestionAudio titleQuestionAudio = getQuestionAudio(2, 0, path, "", titleText, 0, drutaion);
                titleQuestionAudio.setPage(0);
                questionAudioList.add(titleQuestionAudio);
            } else {
                LogUtils.e(path.concat("文件找不到！"));
            }
        }

        QuestionAudio qFirst = null;
        QuestionAudio qTopic = null;
        path = common.concat("Section_One_Begin.mp3");
        File qFirstFile = new File(path);
        // The Section One intro waits 0 when Topic_One_Begin.mp3 also exists, otherwise 5. The
        // 5-second wait therefore follows whichever of the two prompts plays last.
        if (qFirstFile.exists()) {
            String qFirstText;
            File topic = new File(common.concat("Topic_One_Begin.mp3"));
            if (topic.exists()) {
                qFirstText = common.concat("Section_One_Begin.txt");
                qFirst = getQuestionAudio(3, 0, path, "", qFirstText, 0, drutaion);
                qFirst.setPage(0);
            } else {
                qFirstText = common.concat("Section_One_Begin.txt");
                qFirst = getQuestionAudio(3, 0, path, "", qFirstText, 5, drutaion);
                qFirst.setPage(0);
            }
            questionAudioList.add(qFirst);
        } else {
            LogUtils.e(path.concat("文件找不到！"));
        }
        path = common.concat("Topic_One_Begin.mp3");
        File topicBeginFile = new File(path);
        if (topicBeginFile.exists()) {
            String qTopicText = common.concat("Topic_One_Begin.txt");
            qTopic = getQuestionAudio(3, 0, path, "", qTopicText, 5, drutaion);
            qTopic.setPage(0);
            questionAudioList.add(qTopic);
        } else {
            LogUtils.e(path.concat("文件找不到！"));
        }

        // The prompts found above go onto the first question of the first row. Table must then
        // hold at least one row with one question, or get(0) throws and the run ends in onError.
        if (qTopic != null) {
            sampleList.get(0).getQuestionList().get(0).setTopicTitle(qTopic.getText());
            sampleList.get(0).getQuestionList().get(0).setTopicTitleAudio(qTopic.getAudio());
        }
        if (qFirst != null) {
            sampleList.get(0).getQuestionList().get(0).setSectionText(qFirst.getText());
            sampleList.get(0).getQuestionList().get(0).setSectionAudio(qFirst.getAudio());
        }
        // After adding row i's size, q counts questions up to and including row i, so that row
        // covers numbers q - size + 1 to q.
        int q = 0;
        for (int i = 0; i < table.size(); i++) {
            SampleQuestionInfo.TableBean tableBean = table.get(i);
            String topicAudio = tableBean.getTopicAudio();
            String topicText = tableBean.getTopicText();
            // sortNum must parse as an int; a null or non-numeric value throws
            // NumberFormatException, which ends the run through onError.
            int anInt = Integer.valueOf(tableBean.getSortNum());
            int size = tableBean.getQuestionList().size();
            q += size;
            // Rows sorted above 5 form the second section. Row 6 first adds the Section One end
            // and Section Two begin prompts, every such row adds its topic prompt and question
            // audio, and row 10 closes with the Section Two end prompt.
            if (anInt > 5) {
                if (anInt == 6) {
                    //Section One END 提示

                    path = common.concat("Section_One_End.mp3");
                    QuestionAudio qEnd;
                    File files = new File(path);
                    if (files.exists()) {
                        sampleList.get(i).getQuestionList().get(0).setSectionEndAudio(path);
                        String qEndText = common.concat("Section_One_End.txt");
                        qEnd = getQuestionAudio(3, 0, path, split, qEndText, 0, drutaion);
                        qEnd.setPage(5);
                        questionAudioList.add(qEnd);
                    } else {
                        LogUtils.e(path.concat("文件找不到！"));
                    }
                    //Section TWO Begin 提示

                    path = common.concat("Section_Two_Begin.mp3");
                    File Two_Begin = new File(path);
                    // This entry is built, reading its text and taking the next code, before the
                    // file check. When the mp3 is missing it is dropped, and that code is skipped
                    // in the sequence.
                    qEnd = getQuestionAudio(3, 0, path, "", common.concat("Section_Two_Begin.txt"), 0, drutaion);
                    if (Two_Begin.exists()) {
                        qEnd.setPage(6);
                        questionAudioList.add(qEnd);
                        sampleList.get(i).getQuestionList().get(0).setSectionAudio(path);
                        sampleList.get(i).getQuestionList().get(0).setSectionText(qEnd.getText());
                    } else {
                        LogUtils.e(path.concat("文件找不到！"));
                    }
                }
                // The prompt name comes from the question range: a row of 3 questions after 7
                // earlier ones has q = 10 and gives Topic_8_10, read as Topic_8_10.mp3 and
                // Topic_8_10.txt.
                path = "Topic_".concat(String.valueOf(q - size + 1)).concat("_").concat(String.valueOf(q));
                String qTopicPath = common.concat(path + ".mp3");
                if (new File(qTopicPath).exists()) {
                    // afterTime is size * 5. For 3 questions that is 15 seconds, which jointAudio
                    // turns into three Empty.mp3 copies.
                    QuestionAudio questionAudio = getQuestionAudio(3, 0, qTopicPath, split, common.concat(path + ".txt"), size * 5, drutaion);
                    questionAudio.setPage(i + 2);
                    questionAudioList.add(questionAudio);
                    SampleQuestionInfo.TableBean.QuestionListBean questionListBean = sampleList.get(i).getQuestionList().get(0);
                    String topicTitle = questionListBean.getTopicTitle();
                    // A row with no topic title takes this prompt's text and audio path. A row
                    // whose title differs has only its text replaced, and its audio stays as it
                    // was.
                    if (TextUtils.isEmpty(topicTitle)){
                        sampleList.get(i).getQuestionList().get(0).setTopicTitleAudio(qTopicPath);
                        sampleList.get(i).getQuestionList().get(0).setTopicTitle(questionAudio.getText());
                        questionListBean.setTopicTitle(questionAudio.getText());
                    } else if (!topicTitle.equals(questionAudio.getText())){
                        questionListBean.setTopicTitle(questionAudio.getText());
                    }
                } else {
                    LogUtils.e(qTopicPath.concat("文件找不到！"));
                }

                // Question audio lives under the download folder, not in the book folder used for
                // prompts.
                String qAudioPath = getQAudioPath(topicAudio);
                File audio = new File(qAudioPath);
                if (audio.exists()) {
                    // Section 2 makes jointAudio play this file twice. Before and after both
                    // mirror the size * 5 wait.
                    QuestionAudio qAudio = getQuestionAudio(4, 2, qAudioPath, split, topicText, size * 5, drutaion);
                    qAudio.setPage(i + 2);
                    qAudio.setAfter(size * 5);
                    qAudio.setBefore(size * 5);
                    questionAudioList.add(qAudio);
                } else {
                    LogUtils.e(qAudioPath.concat("文件找不到！"));
                }

                // Row 10's end prompt is added after its question audio and takes page 11.
                if (anInt == 10) {
                    //Section Two END
                    path = common.concat("Section_Two_End.mp3");
                    File qEnd11 = new File(path);
                    if (qEnd11.exists()) {
                        QuestionAudio qEnd11Audio = getQuestionAudio(3, 0, path, split, common.concat("Section_Two_End.txt"), 0, drutaion);
                        qEnd11Audio.setPage(11);
                        sampleList.get(i).getQuestionList().get(0).setSectionEndAudio(path);
                        sampleList.get(i).getQuestionList().get(0).setSectionText(qEnd11Audio.getText());
                        questionAudioList.add(qEnd11Audio);
                    } else {
                        LogUtils.e(path.concat("文件找不到！"));
                    }
                }
            } else if (anInt == 5) {
                String qAudio5Path = getQAudioPath(topicAudio);
                File audio5 = new File(qAudio5Path);
                if (audio5.exists()) {
                    // Row 5 plays once (section 1) with a 5-second wait, fixed on page 5.
                    QuestionAudio qAudio5 = getQuestionAudio(4, 1, qAudio5Path, split, topicText, 5, drutaion);
                    qAudio5.setPage(5);
                    qAudio5.setBefore(5);
                    qAudio5.setAfter(5);
                    questionAudioList.add(qAudio5);
                } else {
                    LogUtils.e(qAudio5Path.concat("文件找不到！"));
                }
            } else {
                String qAudioOtherPath = getQAudioPath(topicAudio);
                File audioOther = new File(qAudioOtherPath);
                if (audioOther.exists()) {
                    // Rows below 5 get afterTime 10, which jointAudio pads as two Empty.mp3
                    // copies, and page i + 1, so row 0 lands on page 1.
                    QuestionAudio questionAudio = getQuestionAudio(4, 1, qAudioOtherPath, split, topicText, 10, drutaion);
                    questionAudio.setPage(i + 1);
                    questionAudio.setBefore(5);
                    questionAudio.setAfter(5);
                    questionAudioList.add(questionAudio);
                } else {
                    LogUtils.e(qAudioOtherPath.concat("文件找不到！"));
                }
            }
        }

        // The old joined file is deleted first because jointStream opens its target in append
        // mode. Content from an earlier run would otherwise stay in front of the new audio.
        if (isJoinAudio) {
            String toPath = AppUtils.getJointAudio(bookCode, qCode);
            if (new File(toPath).exists()) {
                FileHelper.deleteFile(toPath);
            }
            jointAudio(questionAudioList, seconds5Path, toPath);
        }
        return sampleList;
    }

    /**
     * Builds the list on an io thread and hands a copy of questionAudioList and the table to the
     * view on the main thread. Failures are only printed.
     */
    public void dealAudioData(boolean isJoinAudio, String bookCode, String bookType, String qCode, String titleAudio, String titleText, List<SampleQuestionInfo.TableBean> table) {
        // This list is filled inside the lock, so the view gets a snapshot that a later run
        // clearing questionAudioList cannot change.
        final List<QuestionAudio> audioList = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<List<SampleQuestionInfo.TableBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SampleQuestionInfo.TableBean>> e) throws Exception {
                try {
                    List<SampleQuestionInfo.TableBean> sampleList;
                    lock.lock();
                    try {
                        sampleList = getDealAudioData(isJoinAudio, bookCode, bookType, qCode, titleAudio, titleText, table);
                        audioList.addAll(questionAudioList);
                    } finally {
                        lock.unlock();
                    }
                    // The result is emitted only after the lock is released, so a waiting run can
                    // start while the view is being updated.
                    e.onNext(sampleList);
                    e.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SampleQuestionInfo.TableBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<SampleQuestionInfo.TableBean> table) {
                        if (table != null) {
                            // By the time the result arrives on the main thread, the view may
                            // already be detached, so it is checked again here.
                            if (getView() != null) {
                                getView().dealAudioData(audioList, table);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.i("onComplete");
                    }
                });
    }

    /**
     * This creates one entry with the next code from index. after becomes afterTime, the wait that
     * jointAudio pads with silence.
     */
    private QuestionAudio getQuestionAudio(int type, int section, String path, String split, String text, int after, int currentDuration) throws IOException {
        QuestionAudio qa = new QuestionAudio();
        qa.setCode(index);
        qa.setType(type);
        qa.setSplit(split);
        qa.setAudio(path);
        qa.setSection(section);
        qa.setCurrentDuration(currentDuration);
        // types 1 and 3 pass a text file path, types 2 and 4 pass the text itself
        if (type == 1) {
            qa.setText(readText(text.trim()));
        } else if (type == 2) {
            if (!TextUtils.isEmpty(text)) {
                qa.setText(text.trim());
            }
        } else if (type == 3) {
            if (!TextUtils.isEmpty(text)) {
                qa.setText(readText(text.trim()));
            }
        } else if (type == 4) {
            if (!TextUtils.isEmpty(text)) {
                qa.setText(text.trim());
            }
        }
        if (!TextUtils.isEmpty(qa.getText())) {
            LogUtils.i(qa.getText());
        }
        qa.setAfterTime(after);
        // index advances only after the entry is fully built, so an IOException from readText
        // leaves that code unused.
        index++;
        return qa;
    }

    /**
     * Prefixes the download folder to the name; a null name makes concat throw
     * NullPointerException.
     */
    public String getQAudioPath(String last) {
        return DirManger.DOWNLOAD__DIR.concat(last);
    }

    /**
     * 读取文本
     */
    private String readText(String filePath) throws IOException {
        // Lines are decoded as GBK and appended with no separator, so line breaks vanish. A
        // missing file yields an empty string.
        File filename = new File(filePath);
        StringBuffer sb = new StringBuffer();
        if (filename.exists()) {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(filename), "GBK");
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            reader.close();
        } else {
            LogUtils.e(filePath.concat("文件不存在"));
        }
        return sb.toString();
    }

    /**
     * 合并音频
     */
    public void jointAudio(List<QuestionAudio> questionAudioList, String seconds5Path, String toPath) {
        // For each item the order is: split file, then the audio (twice for section 2), then one
        // Empty.mp3 per full 5 seconds of afterTime. Any exception is printed and rethrown.
        try {
            int afterTime;
            // All streams are opened before any byte is copied. SequenceInputStream then reads
            // them in list order and closes each one once it is used up.
            Vector<InputStream> streamList = new Vector<InputStream>();
            for (QuestionAudio questionAudio : questionAudioList) {
                afterTime = questionAudio.getAfterTime();
                String split = questionAudio.getSplit();
                String audio = questionAudio.getAudio();
                int section = questionAudio.getSection();
                if (!TextUtils.isEmpty(split)) {
                    streamList.add(new FileInputStream(split));
                    LogUtils.i("Question", "split:" + split);
                }
                if (section == 2) {
                    streamList.add(new FileInputStream(audio));
                    LogUtils.i("Question", "audio:" + audio);
                }
                streamList.add(new FileInputStream(audio));
                LogUtils.i("Question", "audio:" + audio);
                if (!TextUtils.isEmpty(seconds5Path)) {
                    if (afterTime >= 5) {
                        // The loop runs once per full five seconds: afterTime 12 runs for i = 5
                        // and 10, giving two copies, and anything under 5 gives none.
                        for (int i = 5; i <= afterTime; i += 5) {
                            streamList.add(new FileInputStream(seconds5Path));
                            LogUtils.i("Question", "seconds5Path:" + seconds5Path + ",-----i" + i +"，afterTime：" + afterTime);
                        }
                    }
                }

            }
            jointStream(new SequenceInputStream(streamList.elements()), toPath);
            LogUtils.i("Question", "toPath:" + toPath);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Appends one whole file to the end of toPath in 2048-byte chunks. Repeated calls build up a
     * single file because the target opens in append mode.
     */
    public void jointStream(String audioPath, String toPath) throws Exception {
        File audioFile = new File(audioPath);
        File toFile = new File(toPath);
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(audioFile));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(toFile, true));
        byte[] bs = new byte[2048];
        int len;
        while ((len = in.read(bs)) != -1) {
            out.write(bs, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Drains the combined stream into toPath in append mode and flushes after each 1024-byte
     * chunk. Closing allStream also closes any of its streams not yet read.
     */
    public void jointStream(SequenceInputStream allStream, String toPath) throws Exception {
        File toFile = new File(toPath);
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(toFile, true));
        byte[] bs = new byte[1024];
        int len;
        while ((len = allStream.read(bs)) != -1) {
            out.write(bs, 0, len);
            out.flush();
        }
        allStream.close();
        out.close();
    }
}
