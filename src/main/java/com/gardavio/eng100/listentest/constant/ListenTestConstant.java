/*
 * Static helpers over the local answer-record database. Each call builds a fresh InsertDao,
 * QueryDB or DeleteDao on the context from UIUtils and delegates a single operation, so no state
 * is shared between calls. Records are addressed by user code, question code, work ID, answer type
 * and version; getAnswerRecord also needs a book code.
 */
package com.gardavio.eng100.listentest.constant;

import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.db.QueryDB;
import com.gardavio.eng100.base.db.bean.AnswerRecord;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.base.utils.UIUtils;

public class ListenTestConstant {

    /**
     * 保存作答到本地数据库
     * @param recordInfo 作答记录
     */
    public static void saveAnswer(AnswerRecord recordInfo){
        InsertDao insertDao = new InsertDao(UIUtils.getContext());
        insertDao.insertDBAnswerRecord(recordInfo);
    }


    /**
     * 是否作答
     * @param userCode 用户Ucode
     * @param qCode 题目ID
     */
    public static boolean isHaveAnswer(String userCode, String qCode, String workID,
                                          String answerType, String version) {

        QueryDB queryDB = new QueryDB(UIUtils.getContext());
        return queryDB.isQuestionRecordExit(userCode, qCode, workID, answerType, version);
    }

    /**
     * 获取指定试题的作答记录
     */
    public static String getAnswerData(String userCode, String qCode, String workID,
                                       String answerType, String version) {
        QueryDB queryDB = new QueryDB(UIUtils.getContext());
        // The stored answer data is passed through StringUtils.decode before returning, so callers
        // get the decoded form rather than the stored string.
        return StringUtils.decode(queryDB.queryRecordQuestionData(userCode, qCode,
                workID, answerType, version));
    }

    /**
     * 获取指定试题的作答记录
     */
    public static AnswerRecord getAnswerRecord(String userCode, String bookCode, String qCode,
                                       String workID, String answerType, String version) {
        QueryDB queryDB = new QueryDB(UIUtils.getContext());
        return queryDB.queryDBAnswerRecord(userCode, bookCode,qCode,workID,
                answerType, version);
    }

    /**
     * 删除作答
     * @param userCode 用户Ucode
     * @param qCode 题目ID
     */
    public static void clearAnswer(String userCode, String qCode,
                                         String workID, String answerType,
                                         String version) {
        DeleteDao deleteDao = new DeleteDao(UIUtils.getContext());
        // deleteAnswersByKey takes workID last, after answerType and version, so the arguments are
        // reordered from this method's own parameter order.
        deleteDao.deleteAnswersByKey(userCode, qCode, answerType, version, workID);
    }


}
