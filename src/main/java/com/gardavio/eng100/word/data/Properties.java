/*
 * Stores each user's learning data in files located by Dir.getPropUrl. Settings, learner record,
 * search history, study plans, notes, questions, collected and unfamiliar words and statistics are
 * whole JSON documents read by readJson and replaced by writeJson, while each plan's daily records
 * are one JSON object per line in a separate file. Most writers then call updateSyncRecord with
 * the file name, which marks that file as changed, with the current time, in an XML sync-record
 * file that the sync queries read and clearSyncRecord resets. Plan queries read the book version
 * through queryUserSettingsInfo, which saves defaults when none exist, so some reads create files.
 */
package com.gardavio.eng100.word.data;

import android.text.TextUtils;
import android.util.Xml;

import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.XmlUtils;
import com.gardavio.eng100.word.bean.AnswerRecord;
import com.gardavio.eng100.word.bean.CollectWord;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.StrangeWords;
import com.gardavio.eng100.word.bean.SyncRecord;
import com.gardavio.eng100.word.bean.UserRecordInfo;
import com.gardavio.eng100.word.bean.UserStatistic;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WrongRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * All members are static. Every static synchronized method locks Properties.class. The lock is
 * reentrant, so a synchronized method can call readJson, writeJson or another synchronized method
 * without blocking itself. Unsynchronized methods such as insertSearchWord, the plan-record line
 * helpers and the sync-record methods run without that lock.
 */
public class Properties {
    /**
     * Base names of the per-user files. Dir.getPropUrl combines each name with the user name into
     * a full path, so every user has a separate copy of each file.
     */
    private static String wh_study_plan="wh_study_plan.json";
    /**
     * Used as a template: getEndIDFileName adds a plan id to it, so each plan gets its own
     * line-per-day record file.
     */
    private static String wh_plan_record="wh_plan_record.json";
    private static String wh_note_record="wh_note_record.json";
    private static String wh_wrong_record="wh_wrong_record.json";
    private static String wh_answer_record="wh_answer_record.json";
    private static String wh_strange_words="wh_strange_words.json";
    private static String wh_collect_words="wh_collect_words.json";
    private static String wh_user_statistic="wh_user_statistic.json";
    /**
     * Despite its .json suffix, this file holds XML. It has a SyncFile root with a lastSyncTime
     * attribute and one File child per data file, each carrying name, sync and lastSyncTime
     * attributes.
     */
    private static String wh_sync_record="wh_sync_record.json";
    private static String wh_search_word="wh_search_word.json";
    private static String wh_user_info="wh_user_info.json";


    private static String wh_user_settings="wh_user_settings.json";

    /**
     * Upper bound on the length of the recent-search list that insertSearchWord keeps.
     */
    private static int search_size=50;
    //默认每天学习的单词个数
    private static int everyday_study_words_count=5;

    /**
     * 默认的每天学习的新单词数量
     */
    public static int default_plan_study_word_count=15;

    /**
     * Inserts "_" plus endId before the last dot, so wh_plan_record.json with id p7 gives
     * wh_plan_record_p7.json. A name without a dot makes lastIndexOf return -1, and substring then
     * throws.
     */
    public static String getEndIDFileName(String fileName,String endId)
    {
        String fileNameForward=fileName.substring(0,fileName.lastIndexOf("."));
        String fileNameAfter=fileName.substring(fileName.lastIndexOf("."));

        return fileNameForward.concat("_").concat(endId).concat(fileNameAfter);
    }

    /**
     * Read-modify-write of one settings field. queryUserSettingsInfo saves defaults for an empty
     * file, so the new value is normally applied on top of those defaults. The whole object is
     * then written back and flagged for sync.
     */
    public static synchronized void updateSoundType(String userName, int soundType) {
        UserWordSettingsInfo userWordSettingsInfo = queryUserSettingsInfo(userName);
        if (userWordSettingsInfo != null) {
            userWordSettingsInfo.setSoundType(soundType);
        } else {
            userWordSettingsInfo = new UserWordSettingsInfo();
            userWordSettingsInfo.setUCode(userName);
            userWordSettingsInfo.setSoundType(soundType);
        }
        updateUserSettingsInfo(userName, userWordSettingsInfo);
    }

    /**
     * The flag is stored as an int: 1 is set first and overwritten by 0 when isAutoPlay is false,
     * so a stored object ends with 1 or 0 matching the argument.
     */
    public static synchronized void updateAudioPlay(String userName, boolean isAutoPlay) {
        UserWordSettingsInfo userWordSettingsInfo = queryUserSettingsInfo(userName);
        if (userWordSettingsInfo != null) {
            userWordSettingsInfo.setAutoPlay(1);
            if (!isAutoPlay) {
                userWordSettingsInfo.setAutoPlay(0);
            }
        } else {
            userWordSettingsInfo = new UserWordSettingsInfo();
            userWordSettingsInfo.setUCode(userName);
            userWordSettingsInfo.setAutoPlay(1);
        }
        updateUserSettingsInfo(userName, userWordSettingsInfo);
    }

    /**
     * Same read-modify-write pattern as updateSoundType, applied to the number of times a word's
     * sound is played.
     */
    public static synchronized void updateSoundCount(String userName, int soundCount) {
        UserWordSettingsInfo userWordSettingsInfo = queryUserSettingsInfo(userName);
        if (userWordSettingsInfo != null) {
            userWordSettingsInfo.setSoundCount(soundCount);
        } else {
            userWordSettingsInfo = new UserWordSettingsInfo();
            userWordSettingsInfo.setUCode(userName);
            userWordSettingsInfo.setSoundCount(soundCount);
        }
        updateUserSettingsInfo(userName, userWordSettingsInfo);
    }

    /**
     * The book version written here is what queryStudyPlan and updateOrInsertStudyPlan compare
     * plans against, so changing it changes which plans the filtered queries return and which
     * version new plans receive.
     */
    public static synchronized void updateTextBook(String userName, int versionId, String versionName) {
        UserWordSettingsInfo userWordSettingsInfo = queryUserSettingsInfo(userName);
        if (userWordSettingsInfo == null) {
            userWordSettingsInfo = new UserWordSettingsInfo();
            userWordSettingsInfo.setUCode(userName);
        }
        userWordSettingsInfo.setBookVersion(versionId);
        userWordSettingsInfo.setTeachingMaterialName(versionName);
        updateUserSettingsInfo(userName, userWordSettingsInfo);
    }

    /**
     * Same read-modify-write pattern. Every other settings field is preserved because the whole
     * parsed object is written back.
     */
    public static synchronized void updateOpenCalenderRemind(String userName, boolean isOpen) {
        UserWordSettingsInfo userWordSettingsInfo = queryUserSettingsInfo(userName);
        if (userWordSettingsInfo != null) {
            userWordSettingsInfo.setOpenCalenderRemind(isOpen);
        } else {
            userWordSettingsInfo = new UserWordSettingsInfo();
            userWordSettingsInfo.setUCode(userName);
            userWordSettingsInfo.setOpenCalenderRemind(isOpen);
        }
        updateUserSettingsInfo(userName, userWordSettingsInfo);
    }

    /**
     * The time string is stored exactly as given. Its format is not checked here.
     */
    public static synchronized void updateCalenderRemindTime(String userName, String time) {
        UserWordSettingsInfo userWordSettingsInfo = queryUserSettingsInfo(userName);
        if (userWordSettingsInfo != null) {
            userWordSettingsInfo.setCalenderRemindTime(time);
        } else {
            userWordSettingsInfo = new UserWordSettingsInfo();
            userWordSettingsInfo.setUCode(userName);
            userWordSettingsInfo.setCalenderRemindTime(time);
        }
        updateUserSettingsInfo(userName, userWordSettingsInfo);
    }

    /**
     * For a user without a settings file, this returns 1. As a side effect, it creates that file
     * with defaults and marks it for sync.
     */
    public static int queryUserBookVersionSettings(String userName) {
        UserWordSettingsInfo userWordSettingsInfo = queryUserSettingsInfo(userName);
        return userWordSettingsInfo.getBookVersion();
    }


    /**
     * A missing or empty file yields the defaults below: one playback, auto-play on, sound type 0,
     * book version 1 and the material name. These are saved at once, so the next read parses them.
     * Otherwise the stored JSON replaces the freshly built object.
     */
    public static synchronized UserWordSettingsInfo queryUserSettingsInfo(String userName) {
        String bookJson= readJson(userName,wh_user_settings);
        //取值的时候都得先判断为空，如果为空生成默认值并保存
        UserWordSettingsInfo userWordSettingsInfo = new UserWordSettingsInfo();
        if (!TextUtils.isEmpty(bookJson)) {
            userWordSettingsInfo = JsonHelper.fromJson(bookJson,UserWordSettingsInfo.class);
        } else {
            userWordSettingsInfo.setSoundCount(1);
            userWordSettingsInfo.setAutoPlay(1);
            userWordSettingsInfo.setUCode(userName);
            userWordSettingsInfo.setSoundType(0);
            userWordSettingsInfo.setBookVersion(1);
            userWordSettingsInfo.setTeachingMaterialName("人教版");
            updateUserSettingsInfo(userName, userWordSettingsInfo);
        }
        return userWordSettingsInfo;
    }

    /**
     * 保存或者更新用户配置信息
     * @param userWordSettingsInfo
     */
    public static synchronized void updateUserSettingsInfo(String userName, UserWordSettingsInfo userWordSettingsInfo) {
        // The full settings object is serialized and overwrites the file without any merge.
        // Callers must therefore pass an object that already holds every field they want kept.
        String bookJson = JsonHelper.toJson(userWordSettingsInfo);
        LevelLogger.info("更新",bookJson);
        writeJson(userName,wh_user_settings,bookJson);
        //保存时也要更新同步记录文件
        updateSyncRecord(userName, wh_user_settings);
    }


    /**
     * 此方法用于判断用户是否可以查看单词详情或者短语和例句
     * true:可以，反之则不可以
     * @param userName
     * @return
     */
    public static boolean isLookOverWordDetail(String userName) {
        // A user with no stored record starts from count 0 and today's date, so the first call
        // stores a count of 1.
        UserRecordInfo userRecordInfo = queryUserRecordInfo(userName);
        if (userRecordInfo == null) {
            userRecordInfo = new UserRecordInfo();
            userRecordInfo.setModifyDate(TextFormatUtils.currentDate());
            userRecordInfo.setPay(false);
            userRecordInfo.setStudyCount(0);
            userRecordInfo.setUCode(userName);
        }
        String modifyDate = userRecordInfo.getModifyDate();
        String currentDate = TextFormatUtils.currentDate();
        // Daily quota: every call raises the count. A different date resets it to 1; on the same
        // date a count above 5 denies access without saving. Example: on one day, calls 1 to 5
        // save counts 1 to 5 and return true. The sixth call computes 6, returns false and leaves
        // 5 stored, so every later call that day also returns false.
        userRecordInfo.setStudyCount(userRecordInfo.getStudyCount() + 1);
        if (!currentDate.equals(modifyDate)) {
            userRecordInfo.setModifyDate(TextFormatUtils.currentDate());
            userRecordInfo.setStudyCount(1);
        } else if (userRecordInfo.getStudyCount() > 5) {
            return false;
        }
        //走到这一步说明用户可以看详情了
        updateUserRecordInfo(userName, userRecordInfo);
        return true;
    }


    /**
     * 获取用户信息
     * @param userName
     * @return
     */
    public static UserRecordInfo queryUserRecordInfo(String userName) {
        // Returns null rather than a default when the file is missing or empty.
        // isLookOverWordDetail relies on this to build a fresh record.
        String bookJson= readJson(userName,wh_user_info);
        UserRecordInfo userRecordInfo = null;
        if (!TextUtils.isEmpty(bookJson)) {
            LevelLogger.info("Properties",bookJson);
            userRecordInfo = JsonHelper.fromJson(bookJson, UserRecordInfo.class);
        }
        return userRecordInfo;
    }

    /**
     * 根据用户名保存用户信息
     * @param userName
     * @param userRecordInfo
     */
    public static void updateUserRecordInfo(String userName, UserRecordInfo userRecordInfo) {
        String bookJson =JsonHelper.toJson(userRecordInfo);
        writeJson(userName,wh_user_info,bookJson);
        updateSyncRecord(userName,wh_user_info);
    }

    /**
     * 查询最近搜索单词的记录
     * @param userName
     * @return
     */
    public static List<Word> querySearchWord(String userName) {
        // Gives null, not an empty list, when nothing is stored, so callers must check before
        // iterating.
        String bookJson= readJson(userName,wh_search_word);
        List<Word> searchWords = null;
        if (!TextUtils.isEmpty(bookJson)) {
            LevelLogger.info("Properties",bookJson);
            searchWords = JsonHelper.parseJsonArray(bookJson, Word.class);
        }
        return searchWords;
    }

    /**
     * 根据用户名更新最近搜索的记录数据
     * @param userName
     * @param searchWords
     */
    public static void updateSearchWord(String userName, List<Word> searchWords) {
        // A null list is ignored: neither the file nor the sync entry changes.
        if (searchWords != null) {
            String bookJson = JsonHelper.toJson(searchWords);
            writeJson(userName,wh_search_word,bookJson);
            updateSyncRecord(userName,wh_search_word);
        }
    }

    /**
     * 插入一条数据到最近搜索记录中
     * @param userName
     */
    public static void insertSearchWord(String userName, Word word) {
        // Keeps the history most-recent-first: a stored entry with the same id is dropped, the
        // word goes to index 0, and the list is cut back to search_size. The word's JSON is built
        // up front only for the empty-file branch.
        String bookJson = readJson(userName,wh_search_word);
        String wordJson = JsonHelper.toJson(word);
        if (!TextUtils.isEmpty(bookJson)) {
            //bookJson转换成List<Word>
            List<Word> searchWords = JsonHelper.parseJsonArray(bookJson, Word.class);
            for (Word sWord:searchWords) {
                // Only the first entry with an equal id is removed. The break ends the for-each
                // right after the removal, since advancing its iterator over the changed list
                // would throw.
                if (sWord.getId() == word.getId()) {
                    searchWords.remove(sWord);
                    break;
                }
            }
            //给集合增添一个元素
            searchWords.add(0, word);
            //判断集合长度，删除多余长度
            if (searchWords.size() > search_size) {
                // At most one word is added per call, so removing one element is enough. A full
                // list of 50 becomes 51 with a new word and then drops its last, oldest entry to
                // return to 50.
                searchWords.remove(searchWords.size()-1);
            }
            //重新转换成Json
            bookJson = JsonHelper.toJson(searchWords);
        } else {
            // With no history yet, the word's JSON is wrapped in brackets by hand, which gives a
            // one-element array.
            bookJson = "[".concat(wordJson).concat("]");
        }
        writeJson(userName,wh_search_word,bookJson);
        updateSyncRecord(userName,wh_search_word);
    }

    /**
     * 查询我的计划，finished为0时返回全部计划
     * @param userName
     * @param finished
     * @return
     */
    public static synchronized List<PlanInfo> queryStudyPlan(String userName, int finished) {
        // finished is matched against PlanInfo.getType. A value of 0 returns every stored plan,
        // whatever its type or version. Any other value returns only plans of that type whose book
        // version equals the user's setting or is 0, meaning not recorded. The result is a new
        // list, empty when the file is missing or empty.
        String allPlanJson= readJson(userName,wh_study_plan);
        List<PlanInfo> planInfos = new ArrayList<>();
        if (!TextUtils.isEmpty(allPlanJson)) {
            //allPlanJson转换成List<PlanInfo>
            List<PlanInfo> allPlanInfos = JsonHelper.parseJsonArray(allPlanJson, PlanInfo.class);
            // The version is read even when finished is 0, so this query can create the settings
            // file with defaults.
            int simpleBookVersion = queryUserBookVersionSettings(userName);
            if (finished == 0) {
                planInfos.addAll(allPlanInfos);
            } else {
                for (int k = 0; k < allPlanInfos.size(); k++) {
                    PlanInfo planInfo = allPlanInfos.get(k);
                    //学习计划的版本号
                    int bookVersion = planInfo.getBookVersion();
                    //与用户选中版本匹配，或者学习计划没有记录版本号，就查询出来
                    if (finished == planInfo.getType() && (simpleBookVersion == planInfo.getBookVersion() || 0 == bookVersion)) {
                        planInfos.add(planInfo);
                    }
                }
            }
        } else {
            return planInfos;
        }
        return planInfos;
    }

    /**
     * 删除指定的学习计划
     * @param userName
     * @param id
     * @return
     */
    public static synchronized boolean deletePlanInfo(String userName, String id) {
        // Works on the full list, so plans of every type and version survive the rewrite. Only the
        // first plan with an equal id is removed. The method returns false when there are no
        // plans, the id is absent or serialization is empty. id must not be null.
        List<PlanInfo> planInfos = queryStudyPlan(userName, 0);
        if (planInfos != null && planInfos.size() > 0) {
            int position = -1;
            for (int i = 0; i < planInfos.size(); i++) {
                if (id.equals(planInfos.get(i).getID())) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                planInfos.remove(position);
                String planJson = JsonHelper.toJson(planInfos);
                if (!TextUtils.isEmpty(planJson)) {
                    writeJson(userName,wh_study_plan,planJson);
                    updateSyncRecord(userName,wh_study_plan);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查询学习计划
     * @param userName
     * @param id
     * @return
     */
    public static PlanInfo queryStudyPlan(String userName, String id) {
        // Linear search over every stored plan. It returns the first plan with an equal id, or
        // null if there is none. id must not be null because id.equals is called on it.
        List<PlanInfo> planInfos = queryStudyPlan(userName, 0);
        PlanInfo detailPlanInfo = null;
        for (PlanInfo planInfo : planInfos) {
            String cid = planInfo.getID();
            if (id.equals(cid)) {
                detailPlanInfo = planInfo;
                break;
            }
        }
        return detailPlanInfo;
    }

    /**
     * 更新所有学习计划信息
     * @param userName
     * @param planInfos
     */
    public static void updateAllStudyPlan(String userName, List<PlanInfo> planInfos) {
        // Replaces the whole plan file with the given list and flags it for sync. An empty
        // serialization leaves both the file and the sync entry untouched.
        String planJson = JsonHelper.toJson(planInfos);
        if (!TextUtils.isEmpty(planJson)) {
            writeJson(userName,wh_study_plan,planJson);
            updateSyncRecord(userName,wh_study_plan);
        }
    }

    /**
     * 更新单个的学习计划（即要更新整个List集合）
     * @param userName
     * @param updatePlanInfo
     */
    public static void updateStudyPlan(String userName, PlanInfo updatePlanInfo) {
        // Copies the new data into the stored plan through setPlanInfo, then moves that plan to
        // the front of the file. The loop does not stop at a match, so if several plans share the
        // id, all are updated and the last one is moved. Without a match, the list is written back
        // unchanged, which still refreshes the sync entry.
        List<PlanInfo> planInfos = queryStudyPlan(userName, 0);
        int position = -1;
        String id = null;
        for (int i = 0; i < planInfos.size(); i++) {
            PlanInfo needUpdatePlanInfo = planInfos.get(i);
            id = needUpdatePlanInfo.getID();
            if (!TextUtils.isEmpty(id) && id.equals(updatePlanInfo.getID())) {
                needUpdatePlanInfo.setPlanInfo(updatePlanInfo);
                position = i;
            }
        }
        if (position != -1) {
            // remove returns the element it takes out, so this moves the plan in one step. For
            // example, [A,B,C] with B updated becomes [B,A,C].
            planInfos.add(0, planInfos.remove(position));
        }
        updateAllStudyPlan(userName, planInfos);
    }

    /**
     * //1、更新单个的学习计划（即要更新单独一条数据）
     * //2、如果学习计划数据为空，就插入这条数据
     * //3、如果找学习计划没找到,就添加这条计划
     * @param userName
     * @param info 要更新的计划信息
     */
    public static synchronized void updateOrInsertStudyPlan(String userName, PlanInfo info) {
        String planJson = readJson(userName,wh_study_plan);
        //确保是用户所选择的版本
        int simpleBookVersion = queryUserBookVersionSettings(userName);
        // The incoming plan is stamped with the user's current book version, replacing whatever
        // the caller set. It is then compared against stored plans of that version below.
        info.setBookVersion(simpleBookVersion);
        // A plan without a user code is dropped silently: nothing further is read, written or
        // flagged.
        if (!TextUtils.isEmpty(info.getUCode())) {
            String tmpUpdatePlanInfoJson = JsonHelper.toJson(info);
            if (!TextUtils.isEmpty(planJson)) {
                // 已有计划数据
                List<PlanInfo> planInfos = JsonHelper.parseJsonArray(planJson, PlanInfo.class);
                String tmpId = info.getID();
                boolean isInsertInfo = true;
                int typeLastLearningPosition = -1;// 已完成的计划位置
                int sameResourceIdAndNoLastLearn = -1;//是否有重复学习同一本计划

                //如果已有该计划，替换或者删除学习计划；如果没有就插入队列
                int finishPlan = info.getIsFinish();
                int isTopTmp = info.getIsTop();
                // The scan can stop early, so the per-plan side effects below apply only to plans
                // visited before a break.
                for (int i = 0; i < planInfos.size(); i++) {
                    PlanInfo planInfo = planInfos.get(i);
                    String cid = planInfo.getID();
                    if (!TextUtils.isEmpty(cid)) {
                        int resourceIDLast = planInfo.getResourceID();
                        int type = info.getType();
                        int resourceIDUpdate = info.getResourceID();
                        //计划本版本号
                        int resourceVersion = planInfo.getBookVersion();
                        // When the incoming plan is pinned and not finished, each visited stored
                        // plan of the same type and version loses its pin.
                        if (type == planInfo.getType() && simpleBookVersion == resourceVersion && isTopTmp == WordUtils.WORD_TOP && finishPlan != WordUtils.WORD_FINISHED) {
                            //将置顶计划取消置顶
                            planInfo.setIsTop(WordUtils.WORD_NOT_TOP);
                        }
                        // Any visited plan with no remaining words is marked finished, whether or
                        // not it is the plan being updated.
                        if (planInfo.getRemainNum() == 0) {
                            //将已经学习完的计划设置为已完成
                            planInfo.setIsFinish(WordUtils.WORD_FINISHED);
                        }
                        // Same id: the stored plan takes the new data and no insert happens. A
                        // finished update records its index and stops. An unpinned update also
                        // stops. A pinned update keeps scanning so later plans can still be
                        // unpinned.
                        if (cid.equals(tmpId)) {
                            isInsertInfo = false;
                            planInfo.setPlanInfo(info);
                            if (finishPlan == WordUtils.WORD_FINISHED) {
                                typeLastLearningPosition = i;
                                break;
                            } else if (isTopTmp != WordUtils.WORD_TOP) {
                                break;
                            }
                        } else {
                            //确保计划表的版本号相同且类型相同，如果学习计划该词书没有学完就有删除的风险、学了部分就更新信息，没学就删除
                            if (type == planInfo.getType() && simpleBookVersion == resourceVersion && resourceIDUpdate == resourceIDLast && planInfo.getIsFinish() != WordUtils.WORD_FINISHED) {
                                calculatePlanInfo(info, planInfo);
                                //如果新插入的类型为置顶要保存和取消置顶的词书
                                if (isTopTmp == WordUtils.WORD_TOP) {
                                    sameResourceIdAndNoLastLearn = i;
                                    isInsertInfo = true;
                                } else if (isTopTmp != WordUtils.WORD_TOP) {
                                    sameResourceIdAndNoLastLearn = i;
                                    isInsertInfo = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // 如果有计划完成了就移到末尾
                if (typeLastLearningPosition != -1) {
                    planInfos.add(planInfos.remove(typeLastLearningPosition));
                }
                // 如果学了部分词书就删除该词书并做更新
                if (sameResourceIdAndNoLastLearn != -1) {
                    // The older plan for the same resource is removed; its progress was already
                    // carried into info.
                    planInfos.remove(sameResourceIdAndNoLastLearn);
                }
                // 没有这条计划就插入这条计划
                if (isInsertInfo) {
                    // New or replacing plans go to the front. For example, [A,B] plus a new N
                    // becomes [N,A,B].
                    planInfos.add(0, info);
                }
                //转换成JSON字符串
                planJson = JsonHelper.toJson(planInfos);
            } else {
                //没有计划数据
                planJson = "[".concat(tmpUpdatePlanInfoJson).concat("]");
            }
            if (!TextUtils.isEmpty(planJson)) {
                writeJson(userName,wh_study_plan,planJson);
                updateSyncRecord(userName,wh_study_plan);
            }
        }
    }
    

    /**
     * 根据学习计划的学习进度和每次学习的新单词数，计算出计划所需学习的天数
     *
     * @param info       更新后的新的学习计划
     * @param newPlanInfo 在用户设置的版本下本地该学习计划
     */
    public static void calculatePlanInfo(PlanInfo info, PlanInfo newPlanInfo) {
        //重新计算天数、更新日期、进度
        int remainNumNewPalnInfo = newPlanInfo.getRemainNum();
        // Carries progress from the stored plan (second argument) into the incoming one (first
        // argument). Remaining words, days already done and the modify date are copied, and dayNum
        // is then rebuilt from the incoming plan's daily count.
        int finishDayNewPalnInfo = newPlanInfo.getFinishDay();
        String modifyDateNewPalnInfo = newPlanInfo.getModifyDate();
        info.setRemainNum(remainNumNewPalnInfo);
        info.setFinishDay(finishDayNewPalnInfo);
        info.setModifyDate(modifyDateNewPalnInfo);
        //仅仅是重新计算新学计划所需学习的单词天数
        int everyNumInfo = info.getEveryNum();
        // dayNum is the days already done plus the days needed for the rest, rounded up. Example:
        // 23 words left at 5 per day with 2 days done gives 4 full days with remainder 3, so 4 + 1
        // + 2 = 7. When the rest fits in one day, e.g. 5 left at 5 per day, dayNum is 1 whatever
        // the days done. A daily count of 0 with words left throws at the modulo.
        if (remainNumNewPalnInfo > everyNumInfo) {
            int moreCount = remainNumNewPalnInfo % everyNumInfo;
            int dayCount = remainNumNewPalnInfo / everyNumInfo;
            //要学习的天数，有余数时多学一天
            info.setDayNum(moreCount == 0 ? dayCount + finishDayNewPalnInfo : dayCount + 1 + finishDayNewPalnInfo);
        } else {
            info.setDayNum(1);
        }
    }

    /**
     * 在学习记录文件末尾增加此次学习的记录
     * @param userName
     * @param planId
     * @param planRecord
     */
    public static void insertLastPlanRecord(String userName, String planId, PlanRecord planRecord) {
        String planRecordJson = JsonHelper.toJson(planRecord);
        if (!TextUtils.isEmpty(planRecordJson)) {
            // Each call adds one JSON line to this plan's own file, so the nth call writes line
            // n-1. queryLastPlanRecord treats the last line as the current record.
            writeLastLine(userName,getEndIDFileName(wh_plan_record,planId),planRecordJson);
            updateSyncRecord(userName,getEndIDFileName(wh_plan_record,planId));
        }
    }

    /**
     * 更新当前学习的单词记录信息
     * @param userName
     * @param planId
     * @param planRecord
     */
    public synchronized static void updatePlanRecord(String userName, String planId, PlanRecord planRecord) {
        int position = planRecord.getDayNum() - 1;
        String planRecordJson = JsonHelper.toJson(planRecord);
        writeLine(userName,getEndIDFileName(wh_plan_record,planId),planRecordJson,position);
        updateSyncRecord(userName,getEndIDFileName(wh_plan_record,planId));
    }

    /**
     * 根据用户名和唯一id删除该计划的学习记录文件
     * @param userName
     * @param id
     */
    public synchronized static void deletePlanRecord(String userName, String id) {
        //取得文件的路径
        String planRecordUrl = Dir.getPropUrl(userName,getEndIDFileName(wh_plan_record,id));
        // Only the plan's record file is deleted; this method writes no sync entry for it.
        LevelLogger.info("计划文件",planRecordUrl);
        FileHelper.deletePath(planRecordUrl);
    }

    /**
     * 根据唯一planId查询最后一次的学习记录
     * @param planId
     * @return
     */
    public static PlanRecord queryLastPlanRecord(String userName, String planId) {
        // readLastLine gives an empty string for a missing file and null for an empty one. Both
        // become a null result here.
        String planJson = readLastLine(userName,getEndIDFileName(wh_plan_record,planId));
        PlanRecord planRecord = null;
        if (!TextUtils.isEmpty(planJson)) {
            planRecord = JsonHelper.fromJson(planJson, PlanRecord.class);
        }
        return planRecord;
    }

    /**
     * 查询某一行的学习记录
     *
     * @return
     */
    public static PlanRecord queryLinePlanRecord(String userName, String planId, int line) {
        // line starts at 0 and equals the day number minus one, as updatePlanRecord writes it. A
        // missing file or a line past the end gives null.
        String planJson = readLine(userName,getEndIDFileName(wh_plan_record,planId),line);
        PlanRecord planRecord = null;
        if (!TextUtils.isEmpty(planJson)) {
            planRecord = JsonHelper.fromJson(planJson, PlanRecord.class);
        }
        return planRecord;
    }

    /**
     * 查询全部的学习记录
     *
     * @return
     */
    public static List<PlanRecord> queryAllPlanRecord(String userName, String planId) {
        List<PlanRecord> mPlanRecords = new ArrayList<>();
        BufferedReader reader = null;
        try {
            // Each non-blank line is parsed as its own record, in file order, which is day order.
            // A missing file raises FileNotFoundException, caught as an IOException, so the result
            // is then an empty list. A read error partway through returns the records parsed so
            // far.
            reader = new BufferedReader(new FileReader(Dir.getPropUrl(userName,getEndIDFileName(wh_plan_record,planId))));
            for (String temp; (temp = reader.readLine()) != null; ) {
                if (!TextUtils.isEmpty(temp)) {
                    PlanRecord planRecord = JsonHelper.fromJson(temp, PlanRecord.class);
                    mPlanRecords.add(planRecord);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mPlanRecords;
    }

    /**
     * 查询笔记，没有数据时返回null，需要判断是否为空
     *
     * @return
     */
    public static NoteRecord queryNotes(String userName) {
        // The notes are one JSON document for the whole user rather than one file per note.
        String noteJson= readJson(userName,wh_note_record);
        NoteRecord noteRecord = null;
        if (!TextUtils.isEmpty(noteJson)) {
            noteRecord = JsonHelper.fromJson(noteJson, NoteRecord.class);
        }
        return noteRecord;
    }

    /**
     * 更新笔记，NoteRecord不允许为null
     *
     * @param noteRecord
     */
    public static void updateNotes(String userName, NoteRecord noteRecord) {
        // The stored notes are replaced wholesale by this object, so it must already contain every
        // note to keep.
        String noteRecordJson = JsonHelper.toJson(noteRecord);
        if (!TextUtils.isEmpty(noteRecordJson)) {
            writeJson(userName,wh_note_record,noteRecordJson);
            updateSyncRecord(userName,wh_note_record);
        }
    }

    /**
     * 查询全部错题
     *
     * @return
     */
    public static WrongRecord queryWrong(String userName) {
        // Gives null when the file is missing or empty, so insertWrong and deleteWrongTest are the
        // callers that assume a file exists.
        String wrongRecordJson = readJson(userName,wh_wrong_record);
        WrongRecord wrongRecord = null;
        if (!TextUtils.isEmpty(wrongRecordJson)) {
            wrongRecord = JsonHelper.fromJson(wrongRecordJson, WrongRecord.class);
        }
        return wrongRecord;
    }

    /**
     * 更新全部错题
     *
     * @param wrongRecord
     */
    public static void updateAllWrong(String userName, WrongRecord wrongRecord) {
        // The whole record is rewritten from the parsed object, unlike insertWrong, which edits
        // the stored text.
        String wrongRecordJson = JsonHelper.toJson(wrongRecord);
        if (!TextUtils.isEmpty(wrongRecordJson)) {
            writeJson(userName,wh_wrong_record,wrongRecordJson);
            updateSyncRecord(userName,wh_wrong_record);
        }
    }

    /**
     * 在错题集中插入新的题目。
     * @param userName
     * @param questions
     */
    public static void insertWrong(String userName, WrongRecord.QuestionsBean questions) {
        String bookJson= readJson(userName,wh_wrong_record);
        String wrongJson =JsonHelper.toJson(questions);
        // The new question is spliced in as text just before the last "]" in the file. The new
        // element is preceded by a comma unless that array is empty.
        // An empty file gives an index of -1, and the insert throws.
        int index = bookJson.lastIndexOf("]");
        StringBuffer strBuf = new StringBuffer(bookJson);
        // Example: stored text ending in "[]}" has only "[" before the bracket, so no comma is
        // added. Text ending in "[{...}]}" gets a comma before the new question.
        String separator = bookJson.substring(0, index).trim().endsWith("[") ? "" : ",";
        strBuf = strBuf.insert(index, separator.concat(wrongJson));
        writeJson(userName,wh_wrong_record,strBuf.toString());
        updateSyncRecord(userName,wh_wrong_record);
    }

    /**
     * 根据唯一ID删除错题
     * @param userName
     * @param id
     */
    public static void deleteWrongTest(String userName, String id) {
        String bookJson= readJson(userName,wh_wrong_record);
        // Parses the whole record, removes the first question whose ID equals id and rewrites the
        // file. If nothing matches, the file is still rewritten and flagged. A question with a
        // null ID throws at equals.
        WrongRecord wrongRecord = JsonHelper.fromJson(bookJson, WrongRecord.class);
        List<WrongRecord.QuestionsBean> questions = wrongRecord.getQuestions();
        for (WrongRecord.QuestionsBean question : questions) {
            if (question.getID().equals(id)) {
                // The break right after remove keeps the for-each iterator from running over the
                // changed list.
                questions.remove(question);
                break;
            }
        }
        String wrongRecordJson = JsonHelper.toJson(wrongRecord);
        if (!TextUtils.isEmpty(wrongRecordJson)) {
            writeJson(userName,wh_wrong_record,wrongRecordJson);
            updateSyncRecord(userName,wh_wrong_record);
        }
    }

    /**
     * 查询全部答题
     *
     * @return
     */
    public static AnswerRecord queryAnswer(String userName) {
        // Gives null for a missing or empty file, like the other query methods.
        String answerRecordJson = readJson(userName,wh_answer_record);
        AnswerRecord answerRecord = null;
        if (!TextUtils.isEmpty(answerRecordJson)) {
            answerRecord = JsonHelper.fromJson(answerRecordJson, AnswerRecord.class);
        }
        return answerRecord;
    }

    /**
     * 更新全部答题记录
     *
     * @param answerRecord
     */
    public static void updateAllAnswer(String userName, AnswerRecord answerRecord) {
        // Replaces the stored answers with the given record and flags the file, unlike
        // insertAnswer.
        String answerJson = JsonHelper.toJson(answerRecord);
        if (!TextUtils.isEmpty(answerJson)) {
            writeJson(userName,wh_answer_record,answerJson);
            updateSyncRecord(userName,wh_answer_record);
        }
    }

    /**
     * 在答题记录中插入一条新的答题记录
     * @param userName
     *
     * @param questionsBean
     */
    public static void insertAnswer(String userName, AnswerRecord.QuestionsBean questionsBean) {
        String bookJson= readJson(userName,wh_answer_record);
        String answerJson =JsonHelper.toJson(questionsBean);
        // Splices the new answer as text before the last "]" with a leading comma. The file must
        // already hold a "]", or lastIndexOf gives -1 and insert throws. This method writes no
        // sync entry.
        int index = bookJson.lastIndexOf("]");
        StringBuffer strBuf = new StringBuffer(bookJson);
        strBuf = strBuf.insert(index, ",".concat(answerJson));

        writeJson(userName,wh_answer_record,strBuf.toString());
    }


    /**
     * 根据用户名获取收藏单词记录
     * @param userName
     * @return
     */
    public static CollectWord queryCollectWord(String userName) {
        // Gives null when the user has not collected any word yet; updateCollectWord then creates
        // the record.
        String bookJson= readJson(userName,wh_collect_words);
        CollectWord collectWord = null;
        if (!TextUtils.isEmpty(bookJson)) {
            collectWord = JsonHelper.fromJson(bookJson, CollectWord.class);
        }
        return collectWord;
    }

    /**
     * 根据用户名和对应的单词id收藏单词
     * @param userName
     * @param wordId
     */
    public static void updateCollectWord(String userName, int wordId) {
        // Collected ids are kept in one string with each id wrapped in "#"; e.g. collecting word
        // 12 first stores "#12#". A new id is passed to WordUtils.concatBeforeWord only when
        // WordUtils.isContains reports it absent. A first collection builds the record with a
        // fresh UUID and the current time for both dates.
        CollectWord collectWord = queryCollectWord(userName);
        if (collectWord != null) {
            String collectWords = collectWord.getCollectWords();
            if (!WordUtils.isContains(collectWords, wordId)) {
                String added = "#" + wordId + "#";
                collectWord.setCollectWords(WordUtils.concatBeforeWord(collectWords, added));
            }
        } else {
            collectWord = new CollectWord();
            collectWord.setID(AppUtils.getUUID());
            collectWord.setUCode(userName);
            collectWord.setCreateDate(DateTimeHelper.currentDateTime());
            collectWord.setModifyDate(DateTimeHelper.currentDateTime());
            collectWord.setCollectWords("#" + wordId + "#");
        }
        // The file is rewritten and flagged even when the id was already present. In that case
        // only the sync entry changes, not the content.
        String bookJson = JsonHelper.toJson(collectWord);
        updateSyncRecord(userName,wh_collect_words);
        writeJson(userName,wh_collect_words,bookJson);
    }

    /**
     * 根据用户名和对应的单词id删除一个收藏单词
     * @param userName
     * @param wordId
     */
    public static void deleteCollectWord(String userName, int wordId) {
        // Nothing is written or flagged when there is no record or the id is not collected.
        CollectWord collectWord = queryCollectWord(userName);
        if (collectWord != null) {
            String collectWords = collectWord.getCollectWords();
            if (WordUtils.isContains(collectWords, wordId)) {
                collectWord.setCollectWords(WordUtils.deleteWord(collectWords, wordId));
                String bookJson = JsonHelper.toJson(collectWord);
                writeJson(userName,wh_collect_words,bookJson);
                updateSyncRecord(userName,wh_collect_words);
            }
        }
    }

    /**
     * 根据用户名查询本地生词库数据
     * @param userName
     * @return
     */
    public static StrangeWords queryStrange(String userName) {
        // Gives null for a missing or empty file. The insert methods below need that file to exist
        // already.
        String bookJson= readJson(userName,wh_strange_words);
        StrangeWords strangeWords = null;
        if (!TextUtils.isEmpty(bookJson)) {
            strangeWords = JsonHelper.fromJson(bookJson, StrangeWords.class);
        }
        return strangeWords;
    }

    /**
     * 更新本地生词库数据
     * @param userName
     * @param strangeWords 注意数据操作保持数据的完整性，本地数据不会做自动创建
     */
    public static void updateAllStrange(String userName, StrangeWords strangeWords) {
        // Replaces the whole unfamiliar-word file and flags it, so the object must hold both the
        // review and remembered entries to keep.
        String bookJson = JsonHelper.toJson(strangeWords);
        if (!TextUtils.isEmpty(bookJson)) {
            writeJson(userName,wh_strange_words,bookJson);
            updateSyncRecord(userName,wh_strange_words);
        }
    }

    /**
     * 在生词库中插入待复习的单词信息
     * @param userName
     * @param reviewsBeans
     */
    public static void insertStrangeReviews(String userName, List<StrangeWords.ReviewsBean> reviewsBeans) {
        String bookJson= readJson(userName,wh_strange_words);
        // The list is serialized and its outer brackets stripped, leaving comma-separated
        // elements. These are spliced with a leading comma before the last "]," in the stored
        // text, at the end of the last array followed by another member. Example: [a,b] becomes
        // a,b, and stored [x],... becomes [x,a,b],... A missing marker gives -1, which makes the
        // call throw. No sync entry is written.
        String strangeJson = JsonHelper.toJson(reviewsBeans);
        strangeJson = strangeJson.substring(strangeJson.indexOf("[") + 1);
        strangeJson = strangeJson.substring(0, strangeJson.lastIndexOf("]"));
        int indexsub = bookJson.lastIndexOf("],");
        StringBuffer strBuf = new StringBuffer(bookJson);
        strBuf = strBuf.insert(indexsub, ",".concat(strangeJson));
        writeJson(userName,wh_strange_words,strBuf.toString());
    }

    /**
     * 在生词库中插入一条记忆的单词信息
     * @param userName
     * @param remembersBean
     */
    public static void insertStrangeRemembers(String userName, StrangeWords.RemembersBean remembersBean) {
        String bookJson= readJson(userName,wh_strange_words);
        String strangeJson =JsonHelper.toJson(remembersBean);
        strangeJson.replace("[","");
        strangeJson.replace("]","");
        // The serialized entry goes with a leading comma before the last "]" in the stored text,
        // at the end of the last array closed there. The file must already contain a "]". No sync
        // entry is written.
        int index = bookJson.lastIndexOf("]");
        StringBuffer strBuf = new StringBuffer(bookJson);
        strBuf = strBuf.insert(index, ",".concat(strangeJson));
        writeJson(userName,wh_strange_words,strBuf.toString());
    }
    
    /**
     * 根据用户名查询用户记录的学习统计数据
     * @param userName
     * @return
     */
    public static UserStatistic queryStatistic(String userName) {
        // Gives null when the user has no saved statistics.
        String bookJson= readJson(userName,wh_user_statistic);
        UserStatistic userStatistic = null;
        if (!TextUtils.isEmpty(bookJson)) {
            userStatistic = JsonHelper.fromJson(bookJson, UserStatistic.class);
        }
        return userStatistic;
    }
    
    /**
     * 根据用户名保存用户学习记录统计数据
     * @param userName
     * @param userStatistic
     */
    public static void updateStatistic(String userName, UserStatistic userStatistic) {
        // Statistics are saved without a sync entry; this method never calls updateSyncRecord.
        String bookJson = JsonHelper.toJson(userStatistic);
        if (!TextUtils.isEmpty(bookJson)) {
            writeJson(userName,wh_user_statistic,bookJson);
        }
    }

    /**
     * 根据同步状态从同步文件中查找相应的文件数据，type为"3"时返回全部
     * @param userName
     * @param type
     * @return
     */
    public static List<SyncRecord> querySyncRecordByState(String userName, String type) {
        // Streams the sync XML and collects every File element whose sync attribute equals type,
        // or all of them when type is "3". Entries written by updateSyncRecord(String, String)
        // carry "1". Parent directories are created if absent, but a missing file still fails on
        // open. That failure, like any parse error, is caught and gives an empty list.
        List<SyncRecord> syncRecords = new ArrayList<>();
        InputStream inputStream = null;
        //通过pull解析器解析同步记录文件
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            File file_load=new File(Dir.getPropUrl(userName,wh_sync_record));
            if (!file_load.getParentFile().exists()){
                file_load.getParentFile().mkdirs();
            }
            inputStream = new FileInputStream(file_load);
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, so only tags are checked. END_TAG events also
                // carry names but fail the START_TAG test.
                String name = xmlPullParser.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if ("File".equals(name)) {
                            String fileName = xmlPullParser.getAttributeValue(null, "name");
                            String sync = xmlPullParser.getAttributeValue(null, "sync");
                            if (type.equals(sync) || "3".equals(type)) {
                                String lastSyncTime = xmlPullParser.getAttributeValue(null, "lastSyncTime");

                                SyncRecord record=new SyncRecord();
                                record.setFileName(fileName);
                                record.setSync(sync);
                                record.setLastSyncTime(lastSyncTime);
                                syncRecords.add(record);
                            }
                        }
                    }
                }
                eventType=xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return syncRecords;
    }

    /**
     * 根据文件名查询同步记录
     * @param name
     * @return
     */
    public static SyncRecord querySyncRecord(String userName, String name) {
        // Returns the first File element whose name equals name, with its sync and lastSyncTime,
        // or null when none matches, the file is missing or parsing fails. The finally block
        // closes the stream even on the early return.
        InputStream inputStream = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            inputStream = new FileInputStream(Dir.getPropUrl(userName,wh_sync_record));
            xmlPullParser.setInput(inputStream, "utf-8");
            int type = xmlPullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlPullParser.getName();
                if (!TextUtils.isEmpty(tagName)) {
                    if (type == XmlPullParser.START_TAG) {
                        if ("File".equals(tagName)) {
                            String attributeValue = xmlPullParser.getAttributeValue(null, "name");
                            if (!TextUtils.isEmpty(attributeValue) && attributeValue.equals(name)) {
                                SyncRecord syncProperty = new SyncRecord();
                                String sync = xmlPullParser.getAttributeValue(null, "sync");
                                String lastSyncTime = xmlPullParser.getAttributeValue(null, "lastSyncTime");
                                syncProperty.setFileName(attributeValue);
                                syncProperty.setSync(sync);
                                syncProperty.setLastSyncTime(lastSyncTime);
                                return syncProperty;
                            }
                        }
                    }
                }
                type = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 更新同步记录文件中指定文件的同步状态，没有就新增
     * @param syncProperty
     */
    public static void updateSyncRecord(String userName, SyncRecord syncProperty) {
        FileInputStream fis = null;
        try {
            // Loads the whole sync XML as a DOM, changes the matching File element or adds a new
            // one, and saves the document over the file.
            File persons = new File(Dir.getPropUrl(userName,wh_sync_record));
            // A missing file is first written through writeJson with an empty SyncFile root, so
            // the parse below finds a root to attach entries to.
            if (!persons.exists()) {
                //文件不存在时写入初始内容
                String initialXml= "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>"+"<SyncFile lastSyncTime=\""+""+"\"></SyncFile>";
                writeJson(userName,wh_sync_record,initialXml);
            }
            // 得到文件输入流
            fis = new FileInputStream(persons);
            // 得到构造解析器的工厂
            DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
            // 通过工厂得到一个具体解析所有我们需要的XML文档的解析器。
            DocumentBuilder db = instance.newDocumentBuilder();
            // 解析同步记录文件，包装成为一个Document对象。
            Document document = db.parse(fis);
            //得到根文档结点下的所有子节点
            NodeList childNodes = document.getChildNodes();
            boolean isContain=false;
            // The Document's children are its top-level nodes, here the SyncFile root, and the
            // inner loop scans the root's File children.
            for (int i = 0; i < childNodes.getLength(); i++) {
                //取子节点
                Node item = childNodes.item(i);
                //获取子节点的子节点
                NodeList childrenSync = item.getChildNodes();
                //遍历文本数据
                for (int m = 0; m < childrenSync.getLength(); m++) {
                    Node fileNode = childrenSync.item(m);
                    //更新文件的同步状态
                    NamedNodeMap attributes = fileNode.getAttributes();
                    //获取当前子节点指定名字的属性（name）
                    Node fileName = attributes.getNamedItem("name");
                    // Matching is by the name attribute. On a match, sync and lastSyncTime are
                    // overwritten in place, which needs the element to carry both attributes
                    // already.
                    if (!TextUtils.isEmpty(fileName.getNodeValue()) && fileName.getNodeValue().equals(syncProperty.getFileName())) {
                        //获取当前子节点指定名字的属性（sync）
                        Node sync = attributes.getNamedItem("sync");
                        sync.setNodeValue(syncProperty.getSync());
                        //获取当前子节点指定名字的属性（lastSyncTime）
                        Node lastSyncTime = attributes.getNamedItem("lastSyncTime");
                        lastSyncTime.setNodeValue(syncProperty.getLastSyncTime());
                        isContain=true;
                        break;
                    }
                }
                // Runs after a top-level node's children are scanned without a match. For example,
                // the first save of wh_note_record.json appends a File element with that name and
                // sync 1.
                if (!isContain) {
                    Element newFile = document.createElement("File");
                    newFile.setAttribute("lastSyncTime",syncProperty.getLastSyncTime());
                    newFile.setAttribute("sync",syncProperty.getSync());
                    newFile.setAttribute("name",syncProperty.getFileName());

                    item.appendChild(newFile);
                }
            }
            //将内存中的XML文档写回到硬盘上覆盖原来的文件。
            XmlUtils.saveXmlDocument(document, persons.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
    }
    
    /**
     * 应用于除同步外其他操作，来维护数据的同步状态
     * @param userName 用户名称
     * @param fileName 文件名称
     */
    public static void updateSyncRecord(String userName, String fileName)
    {
        // Each local save routed here marks the file as changed with sync "1" and the current
        // time. querySyncRecordByState(userName, "1") later returns these entries.
        SyncRecord syncProperty = new SyncRecord();
        syncProperty.setFileName(fileName);
        syncProperty.setLastSyncTime(DateTimeHelper.currentDateTime());
        syncProperty.setSync("1");
        updateSyncRecord(userName,syncProperty);
    }

    /**
     * 清空同步记录，并更新最后同步时间
     * @param userName
     */
    public static void clearSyncRecord(String userName) {
        FileInputStream fis = null;
        try {
            // Stamps the root's lastSyncTime with the current time and removes every File element,
            // so querySyncRecordByState returns nothing until a later save adds entries. A missing
            // file makes the open fail; the failure is caught and nothing is written.
            File persons = new File(Dir.getPropUrl(userName,wh_sync_record));
            // 得到文件输入流
            fis = new FileInputStream(persons);
            // 得到构造解析器的工厂
            DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
            // 通过工厂得到一个具体解析所有我们需要的XML文档的解析器。
            DocumentBuilder db = instance.newDocumentBuilder();
            // 解析同步记录文件，包装成为一个Document对象。
            Document document = db.parse(fis);

            //得到根文档结点下的所有子节点
            NodeList childNodes = document.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {
                //取子节点
                Node item = childNodes.item(i);
                //更新最后同步时间
                NamedNodeMap namedNodeMapSyncFile = item.getAttributes();
                //获取指定名字的属性
                Node lastSyncTimeAttr = namedNodeMapSyncFile.getNamedItem("lastSyncTime");
                lastSyncTimeAttr.setNodeValue(DateTimeHelper.currentDateTime());
                //获取子节点的子节点
                NodeList childrenSync = item.getChildNodes();
                //本地记录的文件都是小量数据，所以直接全部删除
                for (int m=childrenSync.getLength()-1;m>=0;m--) { // from the end: the list is live
                    item.removeChild(childrenSync.item(m));
                }

            }
            //将内存中的XML文档写回到硬盘上覆盖原来的文件。
            XmlUtils.saveXmlDocument(document, persons.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * 上一次同步的时间
     * @return
     */
    public static String getLastAsyncTime(String userName) {
        // Reads only the root's lastSyncTime. It is an empty string for a freshly created file,
        // null when the file is missing or unparsable, and otherwise the value set by
        // clearSyncRecord, the only method here that changes it.
        String lastSyncTime=null;
        InputStream inputStream = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            inputStream = new FileInputStream(Dir.getPropUrl(userName,wh_sync_record));
            xmlPullParser.setInput(inputStream, "utf-8");
            int type = xmlPullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                String name = xmlPullParser.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (type == XmlPullParser.START_TAG) {
                        if ("SyncFile".equals(name)) {
                            lastSyncTime = xmlPullParser.getAttributeValue(null, "lastSyncTime");
                            // The break leaves the loop at the first SyncFile start tag, so the
                            // rest of the document is never parsed.
                            break;
                        }
                    }
                }
                type=xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return lastSyncTime;
    }

    /**
     * Lets the XML readers close a stream that may be null because the open failed. A failure
     * while closing is only logged.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 读取文件操作(阅读一般的文本文件，适用于json格式)
     */
    public static synchronized String readJson(String userName,String fileName) {
        // Lines are joined without separators. This keeps JSON intact but loses the line
        // structure, so plan records, stored one per line, go through readLine and readLastLine
        // instead. A missing file gives an empty string. On a read error, the text gathered so far
        // is returned.
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        // 文件不存在时返回空字符串
        File propUserInfo=new File(Dir.getPropUrl(userName,fileName));
        if (!propUserInfo.exists()) {
            return "";
        }

        // 文件存在的情况
        try {
            reader = new BufferedReader(new FileReader(propUserInfo));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String json = sb.toString();
        return json;
    }
    /**
     * 写文件操作(适用于json格式)
     *
     * @param fileName
     *            写入的文件名
     * @param userInfoJson
     *            要写入的Json
     */

    public static synchronized void writeJson(String userName,String fileName,String userInfoJson) {
        BufferedWriter writer = null;
        try {
            // FileWriter without append truncates the file, so it ends up holding exactly the
            // given text. Parent directories are not created here, and an IOException is only
            // logged, so the caller cannot tell the write failed.
            writer = new BufferedWriter(new FileWriter(Dir.getPropUrl(userName,fileName)));
            String json = userInfoJson;
            writer.write(json);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads every line to reach the last one. It gives "" for a missing file, null for an empty
     * one, and otherwise the last line.
     */
    public static String readLastLine(String userName,String fileName) {
        BufferedReader reader = null;
        // 先将原数据读入到集合中
        List<String> userInfoJsons = new ArrayList<String>();
        // 文件不存在时返回空字符串
        File propUserInfo=new File(Dir.getPropUrl(userName,fileName));
        if (!propUserInfo.exists()) {
            return "";
        } else {
            try {
                reader = new BufferedReader(new FileReader(propUserInfo));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    userInfoJsons.add(tempString);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (userInfoJsons.size() != 0) {
                // 得到最后一行的数据，因为最后一行是当前的数据
                String json = userInfoJsons.get(userInfoJsons.size() - 1);
                return json;
            }
            return null;
        }

    }

    public static void writeLastLine(String userName,String fileName,String userInfoJson) {
        BufferedWriter writer = null;
        try {
            String path = Dir.getPropUrl(userName,fileName);
            // Append mode keeps the existing records. Opening in append mode does not change the
            // file size, so the length check below still sees the old contents.
            writer = new BufferedWriter(new FileWriter(path, true));
            String json = userInfoJson;
            // A line break is written before each record, not after it, except into an empty file,
            // so the first record is line 0 as updatePlanRecord and queryLinePlanRecord expect.
            if (new File(path).length() > 0) {
                writer.newLine();
            }
            writer.write(json);

            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取指定的某一行
     *
     * @param position
     * @return
     */
    public static String readLine(String userName,String fileName,int position) {
        // Returns "" when the file is missing or has no line at position. A negative position
        // throws from List.get.
        BufferedReader reader = null;
        // 先将原数据读入到集合中
        List<String> userInfoJsons = new ArrayList<String>();
        // 文件不存在时返回空字符串
        File propUserInfo = new File(Dir.getPropUrl(userName,fileName));
        if (!propUserInfo.exists()) {
            return "";
        } else {
            try {
                reader = new BufferedReader(new FileReader(Dir.getPropUrl(userName,fileName)));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    userInfoJsons.add(tempString);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (userInfoJsons.size() > position) {
                // 得到指定行的数据
                String json = userInfoJsons.get(position);
                return json;
            }
            return "";
        }

    }

    /**
     * 修改指定的某一行，行数不够时追加到末尾
     *
     * @param fileName
     *            修改的文件
     * @param userInfoJson
     * @param position
     */
    public static void writeLine(String userName,String fileName,String userInfoJson, int position) {
        // Rewrites the whole file: all lines are read into memory, the target line is replaced, or
        // the new line is appended when position is at or past the end, and everything is written
        // back. Example: lines [a,b,c] with position 1 give [a,x,c]; with position 7 they give
        // [a,b,c,x].
        BufferedWriter writer = null;
        BufferedReader reader = null;
        List<String> userInfoJsons = new ArrayList<String>();
        try {
            // 获取要修改的文件
            File propUserInfo=new File(Dir.getPropUrl(userName,fileName));
            // 先将原数据读入到集合中
            if (!propUserInfo.exists()) {
                reader = null;
            } else {
                reader = new BufferedReader(new FileReader(propUserInfo));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    userInfoJsons.add(tempString);
                }
            }
            // The file is truncated here, after the read loop has finished. Opening the writer
            // before reading would lose the old lines.
            writer = new BufferedWriter(new FileWriter(propUserInfo));
            //文件没有记录（size==0）,或者文件行数小于已经学习到的天数，
            if (userInfoJsons.size() == 0 || userInfoJsons.size() <= position) {
                //先加上要添加的
                userInfoJsons.add(userInfoJson);
            } else {
                //替换当前要修改的那一项
                if (userInfoJsons.size() > position) {
                    userInfoJsons.set(position, userInfoJson);
                }
            }
            // 将集合中的数据写入到文件中去
            for (int i = 0; i < userInfoJsons.size(); i++) {
                String json = userInfoJsons.get(i);

                // Separators go only between lines, so a file written here ends without a line
                // break. writeLastLine's leading newline then does not leave an empty line.
                if (i != 0) {
                    writer.newLine();
                }
                writer.write(json);
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
