/*
 * Static shortcuts over the answer-record store. Each call builds a fresh DAO on the application
 * context and forwards its arguments, so callers need no DAO instance and nothing is cached
 * between calls.
 */
package com.gardavio.eng100.listentest.db;

import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class ListenDbHelper {

    public static void save(AnswerRecord2 record){
        StudyRecordDao recordDao = new StudyRecordDao(AndroidUtils.getAppContext());
        recordDao.saveAnswerRecordDb(record);
    }

    /**
     * The five key arguments are passed through unchanged, and LocalDbDao decides what counts as a
     * match.
     */
    public static boolean exists(String studentCode, String bookId, String questionCode, String qType, String secure){
        LocalDbDao dao = new LocalDbDao(AndroidUtils.getAppContext());
        return dao.hasAnswerRecordInWork(studentCode, bookId,questionCode,qType,secure);
    }

    public static String queryValue(String studentCode, String bookId, String questionCode, String qType, String secure){
         LocalDbDao dao = new LocalDbDao(AndroidUtils.getAppContext());
         String value =dao.getAnswerInfoInWork(studentCode, bookId,questionCode,qType,secure);

        // The raw value from getAnswerInfoInWork goes through TextFormatUtils.decodeUrl before it
        // is returned.
        return TextFormatUtils.decodeUrl(value);
    }

    public static AnswerRecord2 query(String studentCode, String bookId, String questionCode, String qType, String secure, String answerCode){
        LocalDbDao dao = new LocalDbDao(AndroidUtils.getAppContext());

        return dao.getAnswerRecord(studentCode,bookId,questionCode,qType,secure,answerCode);
    }

    public static void update(String studentCode, String bookCode, String answerCode, String questionCode, String qType){
        //答案已执行删除操作。
        DeleteDao dao = new DeleteDao(AndroidUtils.getAppContext());
        // Removes the stored answers for the key rather than writing new ones. deleteAnswersByKey
        // takes questionCode and qType before answerCode, unlike this method's own parameter
        // order.
        dao.deleteAnswersByKey(studentCode, bookCode, questionCode, qType, answerCode);
    }

}
