/*
 * Reads and updates a user's word-study records, keyed by ucode, through Properties and the SQLite
 * word tables, and reports each result to a WordSettingsView. Every public method hands
 * RxHelper.subscribeActivitySimple a lambda that emits one value, such as a Boolean, a record or a
 * list. It pairs the lambda with an anonymous ProgressObserver that casts the value and calls one
 * view method only when getView() is non-null. saveNote, saveStrangeWord, deleteNote and
 * removeSearchWord follow a read-modify-write order: the stored record is queried, its list is
 * changed in memory, and the whole record is written back with the matching update call, so an
 * edit persists only if that final call runs. Callbacks that take a position receive the row index
 * captured from the original call.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.bean.CollectWord;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.StrangeWords;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.WrongRecord;
import com.gardavio.eng100.word.data.PlanSQLiteQuery;
import com.gardavio.eng100.word.data.Properties;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteQuery;
import com.gardavio.eng100.word.data.WordUtils;
import com.gardavio.eng100.word.pro.view.WordSettingsView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 背单词记录
 */
public class WordRecordPresenter extends ActivityPresenter<WordSettingsView> {

    public WordRecordPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * Saves or replaces the user's note for one word and keeps notes ordered most recent first.
     * The note bean is built from the wh_word row for wordId; if that row is missing nothing is
     * stored, yet true is still emitted. With an existing record, every note for wordId gets the
     * new content and the last one found moves to the front, so notes [A(word 5), B(word 7)] saved
     * again for word 7 become [B, A]. Otherwise the new bean is inserted at index 0.
     */
    public void saveNote(final int wordId,final String content, final  String ucode){
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    SQLiteQuery<Word> query = new SQLiteQuery<>();
                    List<Word> words = query.query(SQLite.wh_word, "id=?", new String[]{wordId + ""});
                    if(words != null && words.size() > 0){
                        //generate note bean
                        Word word = words.get(0);
                        NoteRecord.NotesBean note = new NoteRecord.NotesBean();
                        note.setId(AppUtils.getUUID());
                        note.setWordId(wordId);
                        note.setWord(word.getWord());
                        note.setPart(word.getPart_Of_Speech());
                        note.setParaphrase(word.getChinese());
                        note.setContent(content);

                        //save record
                        NoteRecord record = Properties.queryNotes(ucode);
                        // A record whose notes list is null takes the else branch, where it is
                        // replaced by a new record with its own UUID, the current time and ucode.
                        if(record != null && record.getNotes() != null){
                            boolean contains = false;
                            int index = -1;
                            List<NoteRecord.NotesBean> notes = record.getNotes();
                            for(int i = 0; i < notes.size(); i ++){
                                NoteRecord.NotesBean n = notes.get(i);
                                if(n.getWordId() == wordId){
                                    n.setContent(content);
                                    contains = true;
                                    index = i;
                                }
                            }

                            if(!contains){
                                // The freshly built bean and its new UUID are used only here; an
                                // existing note keeps its original ID.
                                notes.add(0, note);
                            } else {
                                if(index != -1){
                                    NoteRecord.NotesBean currentNode = notes.remove(index);
                                    notes.add(0, currentNode);
                                }
                            }
                            Properties.updateNotes(ucode, record);
                        } else {
                            record = new NoteRecord();
                            record.setID(AppUtils.getUUID());
                            record.setModifyDate(TextFormatUtils.currentDateTime());
                            record.setUCode(ucode);
                            List<NoteRecord.NotesBean> notes = new ArrayList<>();
                            notes.add(note);
                            record.setNotes(notes);
                            Properties.updateNotes(ucode, record);
                        }
                    }
                    emitter.onNext(true);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onSaved((Boolean) o);
            }

            // The outcome is shown through setAutoPlay: true after the lambda emits, false from
            // onError when it failed.
            public void onSaved(Boolean saved){
                if(getView() != null && saved){
                    getView().setAutoPlay(true);
                }
            }

            @Override
            public void onError(Throwable t) {
                ThrowableExtension.printStackTrace(t);
                if(getView() != null ){
                    getView().setAutoPlay(false);
                }
            }
        }, getActivity());
    }

    /**
     * Emits the content of the first note whose wordId matches, or an empty string when there is
     * no record, no notes or no match. The return inside the loop ends the lambda, so the empty
     * string is not emitted as well. The text reaches the view through showWordError.
     */
    public void loadNoteContent(String ucode, int wordId){
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    NoteRecord record = Properties.queryNotes(ucode);
                    if(record != null){
                        List<NoteRecord.NotesBean> notes = record.getNotes();
                        if(notes != null && notes.size() > 0){
                            for (NoteRecord.NotesBean note : notes) {
                                if (note.getWordId() == wordId) {
                                    emitter.onNext(note.getContent());
                                    return;
                                }
                            }
                        }
                    }
                    emitter.onNext("");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                showWordError((String) o);
            }

            public void showWordError(String message){
                if(getView() != null){
                    getView().showWordError(message);
                }
            }
        }, getActivity());
    }
    
    /**
     * Hands the collected-state change for wordID to Properties; unlike most methods here it has
     * no try block. Success sets setShowTranslation(true), and an error that reaches the observer
     * sets it to false.
     */
    public void updateCollectWord(String ucode, int wordID){
        RxHelper.subscribeActivitySimple(emitter -> {
                Properties.updateCollectWord(ucode, wordID);
                emitter.onNext(true);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onUpdated((Boolean) o);
            }

            public void onUpdated(Boolean updated){
                if(getView() != null && updated){
                    getView().setShowTranslation(true);
                }
            }

            @Override
            public void onError(Throwable t) {
                ThrowableExtension.printStackTrace(t);
                if(getView() != null ){
                    getView().setShowTranslation(false);
                }
            }
        }, getActivity());
    }

    /**
     * Builds the user's collected words by turning the stored collection into IDs with
     * WordUtils.toArrayList and querying wh_word once per ID. Results follow the ID order, and an
     * ID with no row is skipped, so IDs [3, 9, 4], where 9 has no row, give the words for 3 and 4.
     * With no collection record an empty list is emitted.
     */
    public void loadCollectWords(String ucode){
        RxHelper.subscribeActivitySimple(emitter -> {
                List<Word> words = new ArrayList<>();
                CollectWord record = Properties.queryCollectWord(ucode);
                if(record != null){
                    ArrayList<Integer> idList = com.gardavio.eng100.word.data.WordUtils.toArrayList(record.getCollectWords());
                    for(Integer id : idList) {
                        SQLiteQuery<Word> query = new SQLiteQuery<>();
                        List<Word> collectWords = query.query(SQLite.wh_word, "id=?", new String[]{id + ""});
                        if ( collectWords != null && collectWords.size() > 0) {
                            words.add(collectWords.get(0));
                        }
                    }
                }
                emitter.onNext(words);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onWords((List<Word>) o);
            }

            public void onWords(List<Word> words){
                // The base observer's onNext receives the list before the view shows it.
                super.onNext(words);
                if(getView() != null){
                    getView().showWords(words);
                }
            }
        }, getActivity());
    }

    /**
     * Adds a word to the user's review list of strange words, copying its text, meaning,
     * phonetics, audio files and part of speech from the wh_word row. If the word is already
     * listed, its existing entry moves to index 0 and the new bean is discarded; otherwise the new
     * bean goes to index 0, giving most-recent-first order. Without a record, a new one is made
     * holding this single review and an empty remembers list. A missing wh_word row stores nothing
     * but still emits true.
     */
    public void saveStrangeWord(int wordId, String ucode) {
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    SQLiteQuery<Word> query = new SQLiteQuery<>();
                    List<Word> words = query.query(SQLite.wh_word, "id=?", new String[]{wordId + ""});
                    if(words != null && words.size() > 0){
                        //generate strange word bean
                        Word word = words.get(0);
                        StrangeWords.ReviewsBean strangeWord = new StrangeWords.ReviewsBean();
                        strangeWord.setChinese(word.getChinese());
                        strangeWord.setEn_Audio(word.getEn_Audio_File());
                        strangeWord.setEn_Phonetic_Symbol(word.getEn_Phonetic_Symbol());
                        strangeWord.setUsa_Audio(word.getUsa_Audio_File());
                        strangeWord.setUsa_Phonetic_Symbol(word.getUsa_Phonetic_Symbol());
                        strangeWord.setPart_Of_Speech(word.getPart_Of_Speech());
                        strangeWord.setWord(word.getWord());
                        strangeWord.setWordID(word.getId());
                        //save record
                        StrangeWords record = Properties.queryStrange(ucode);
                        if(record != null){
                            boolean contains = false;
                            // getReviews() must be non-null for an existing record; otherwise the
                            // loop throws and the exception goes to onError.
                            List<StrangeWords.ReviewsBean> strangeWords = record.getReviews();
                            for(StrangeWords.ReviewsBean wordBean : strangeWords){
                                if(wordBean.getWordID() == wordId){
                                    strangeWords.remove(wordBean);
                                    strangeWords.add(0, wordBean);
                                    contains = true;
                                    // the list was modified, stop iterating
                                    break;
                                }
                            }

                            if(!contains){
                                strangeWords.add(0, strangeWord);
                            }
                            Properties.updateAllStrange(ucode, record);
                        } else {
                            record = new StrangeWords();
                            record.setModifyDate(TextFormatUtils.currentDateTime());
                            record.setUCode(ucode);

                            List<StrangeWords.ReviewsBean> strangeWords = new ArrayList<>();
                            strangeWords.add(strangeWord);
                            List<StrangeWords.RemembersBean> remembers = new ArrayList<>();
                            record.setReviews(strangeWords);
                            record.setRemembers(remembers);
                            Properties.updateAllStrange(ucode, record);
                        }
                    }

                    emitter.onNext(true);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onSaved((Boolean) o);
            }

            public void onSaved(Boolean saved){
                if(getView() != null && saved){
                    getView().setAutoPlay(true);
                }
            }

            @Override
            public void onError(Throwable t) {
                ThrowableExtension.printStackTrace(t);
                if(getView() != null ){
                    getView().setAutoPlay(false);
                }
            }
        }, getActivity());
    }

    /**
     * Emits the stored settings for ucode as returned and shows them with showSettings; the query
     * is not wrapped in try.
     */
    public void loadUserSettings(String ucode) {
        RxHelper.subscribeActivitySimple(emitter -> {
                UserWordSettingsInfo info = Properties.queryUserSettingsInfo(ucode);
                emitter.onNext(info);
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onSettings((UserWordSettingsInfo) o);
            }

            public void onSettings(UserWordSettingsInfo info){
                if(getView() != null){
                    getView().showSettings(info);
                }
            }

        }, getActivity());
    }

    /**
     * Works out the plan status passed to showWordCount: 0 to study new words, 1 when the test is
     * unfinished, 2 when the day's plan is done. Without a last plan record the answer is 0. A
     * null planInfo throws at getRemainNum and ends in onError.
     */
    public void loadPlanStatus(String ucode, String planCode) {
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    //用户学习计划
                    PlanInfo planInfo = Properties.queryStudyPlan(ucode, planCode);
                    //最后一条学习记录
                    PlanRecord planRecord = Properties.queryLastPlanRecord(ucode, planCode);
                    //当天剩余学习单词数
                    int remainNum = planInfo.getRemainNum();
                    //计划类型：学或背
                    int type = planInfo.getType();
                    //计划状态：0：学习新单词 1:进行测试 2:已学完了
                    if(planRecord != null){
                        int notWordCount = com.gardavio.eng100.word.data.WordUtils.getWordCount(planRecord.getNotKnowWords());
                        int testCount = planRecord.getTestCount();
                        int wordCount = com.gardavio.eng100.word.data.WordUtils.getWordCount(planRecord.getWordList());
                        // The tests run in order, so unstudied words win over an open test: 20
                        // listed words with studyCount 18 gives 0. With all 20 studied, a recite
                        // plan with 5 unknown words and testCount 3 gives 1, since && binds
                        // tighter than ||. A learn plan compares the full word count instead, so
                        // 20 words with testCount 20 falls through to the remainNum check.
                        if(wordCount > planRecord.getStudyCount()){
                            //单词列表中还有未学习的单词时,继续学习新单词
                            emitter.onNext(0);
                        }else if(type == com.gardavio.eng100.word.data.WordUtils.TYPE_RECITE && notWordCount > testCount
                                || type == com.gardavio.eng100.word.data.WordUtils.TYPE_LEARN  && wordCount > testCount){
                            //背|学的类型下学习的单词数大于测试的单词数时,测试未做完
                            emitter.onNext(1);
                        }else if(remainNum == 0 ){
                            //计划剩余的单词等于0时,表示当天学习计划完成
                            emitter.onNext(2);
                        }else{
                            //学习新单词
                            emitter.onNext(0);
                        }
                    }else{
                        emitter.onNext(0);
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onStatus((Integer) o);
            }

            public void onStatus(Integer status){
                if(getView() != null){
                    getView().showWordCount(status);
                }
            }
        }, getActivity());
    }

    /**
     * Emits the user's note record, replacing a missing one with an empty record whose notes list
     * is empty, so showNote gets a non-null record whenever no exception occurs. The finally block
     * sends onComplete after either onNext or onError.
     */
    public void loadNotes(String ucode) {
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    NoteRecord note = Properties.queryNotes(ucode);
                    if(note == null ){
                        note = new NoteRecord();
                        note.setNotes(new ArrayList<NoteRecord.NotesBean>());
                    }
                    emitter.onNext(note);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
        },new ProgressObserver(getView()) {
            @Override
            public void onNext(Object o){
                onNotes((NoteRecord) o);
            }

            public void onNotes(NoteRecord note){
                if(getView() != null){
                    getView().showNote(note);
                }
            }
        }, getActivity());
    }

    /**
     * Removes the note whose ID equals noteID, writes the record back and emits true; it emits
     * false when there is no record, no notes or no match. Returning right after the removal ends
     * the loop, so the changed list is not iterated further. A note with a null ID throws in
     * equals and goes to onError. The result and the row position go to setFavorite.
     */
    public void deleteNote(String ucode, String noteID, int position) {
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    NoteRecord record = Properties.queryNotes(ucode);
                    if(record != null){
                        List<NoteRecord.NotesBean> notes = record.getNotes();
                        if(notes != null && notes.size() > 0){
                            for (NoteRecord.NotesBean note : notes) {
                                if (note.getId().equals(noteID)) {
                                    notes.remove(note);
                                    Properties.updateNotes(ucode, record);
                                    emitter.onNext(true);
                                    return;
                                }
                            }
                        }
                    }
                    emitter.onNext(false);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
        }, new ProgressObserver(getView()){
            @Override
            public void onNext(Object object) {
                onDeleted((Boolean) object);
            }

            public void onDeleted(Boolean deleted){
                if(getView() != null){
                    getView().setFavorite(deleted, position);
                }
            }
        }, getActivity());
    }

    /**
     * Removes wordID from the user's collection through Properties and sends true with the row
     * position to setCollected. With no onError override, a failure is left to the base
     * ProgressObserver and the view is not called.
     */
    public void deleteCollectWord(String ucode, int wordID, int position){
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    Properties.deleteCollectWord(ucode, wordID);
                    emitter.onNext(true);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object object) {
                onDeleted((Boolean) object);
            }

            public void onDeleted(Boolean deleted  ){
                if(getView() != null){
                    getView().setCollected(deleted, position);
                }
            }
        }, getActivity());
    }

    /**
     * Rebuilds each stored wrong answer into a WordTest by looking up the test by word ID and test
     * ID, then attaching the user's answer and the question's own ID as partID. The list keeps the
     * stored order and is empty when there is no record or no questions.
     */
    public void loadWrongTests(String ucode){
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    ArrayList<WordTest> tests = new ArrayList<>();
                    WrongRecord record = Properties.queryWrong(ucode);
                    if(record != null && record.getQuestions() != null){
                        for(WrongRecord.QuestionsBean question : record.getQuestions()){
                            int testID = question.getTestID();
                            String userAnswer = question.getUserAnswer();
                            int wordID = question.getWordID();
                            String partID = question.getID();

                            WordTest test = PlanSQLiteQuery.queryWordTest(wordID, testID);
                            // queryWordTest must return a non-null test for every stored question;
                            // one null makes this line throw, and onError replaces the whole list.
                            test.setUserAnswer(userAnswer);
                            test.setPartID(partID);
                            tests.add(test);
                        }
                    }
                    emitter.onNext(tests);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
        }, new ProgressObserver(getView()){
            @Override
            public void onNext(Object o) {
                onWrongTests((List<WordTest>) o);
            }

            public  void onWrongTests(List<WordTest> tests){
                if(getView() != null){
                    getView().showTests(tests);
                }
            }

        }, getActivity());
    }

    /**
     * Deletes one stored wrong answer by its ID string and sends true with the row position to
     * setKnown; errors go to onError without a view call.
     */
    public void deleteWrongTest(String ucode, String testID, int position){
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    Properties.deleteWrongTest(ucode, testID);
                    emitter.onNext(true);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onDeleted((Boolean) o);
            }

            public void onDeleted(Boolean deleted){
                if(getView() != null){
                    getView().setKnown(deleted, position);
                }
            }
        }, getActivity());
    }

    /**
     * Emits whether wordID is in the user's stored collection, or false when there is no record,
     * and shows the result with setShuffle.
     */
    public void checkCollectWord(String ucode, int wordID){
        RxHelper.subscribeActivitySimple(emitter -> {
                try {
                    CollectWord words = Properties.queryCollectWord(ucode);
                    if(words != null){
                        boolean contains = com.gardavio.eng100.word.data.WordUtils.isContains(words.getCollectWords(), wordID);
                        emitter.onNext(contains);
                    } else {
                        emitter.onNext(false);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                onChecked((Boolean) o);
            }

            public void onChecked(Boolean checked){
                if(getView() != null ){
                    getView().setShuffle(checked);
                }
            }
        }, getActivity());
    }

    /**
     * Removes the first search-history entry whose ID equals wordID and writes the list back only
     * when one was found, so a duplicate later in the list stays. Emits true on removal and false
     * otherwise, and the result and position go to setMastered. A null history list throws inside
     * the try and reaches onError.
     */
    public void removeSearchWord(String ucode, int wordID, int position) {

        RxHelper.subscribeActivitySimple(emitter -> {

                try {
                    List<Word> searchWords = Properties.querySearchWord(ucode);
                    int index = -1;
                    for (int i= 0; i < searchWords.size(); i++) {
                        Word word = searchWords.get(i);
                        if(word.getId() == wordID){
                            index = i;
                            break;
                        }
                    }
                    if(index != -1){
                        searchWords.remove(index);
                        Properties.updateSearchWord(ucode, searchWords);
                        emitter.onNext(true);
                    } else {
                        emitter.onNext(false);
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                }
        }, new ProgressObserver() {

            @Override
            public void onNext(Object o) {
                onRemoved((Boolean) o);
            }

            public void onRemoved(Boolean removed){
                if( getView() != null ){
                    getView().setMastered(removed, position);
                }
            }

        }, getActivity());
    }
}
