/*
 * Static helpers over locally stored answer records, each keyed by user code, class code, unit
 * code, item code and photo id, with a question code added for the single-record lookup. Every
 * call builds a fresh database helper from the application context, so no state is kept between
 * calls.
 */
package com.wh.listen.speak.test.dao;

import com.gardavio.eng100.base.db.DeleteDao;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class RecordDao {

    /**
     * Saving goes straight to the study-record helper, with no existence check here; call
     * hasRecord first if that matters.
     */
    public static void insertRecord(AnswerRecord2 record) {
        new StudyRecordDao(AndroidUtils.getAppContext()).saveAnswerRecordDb(record);
    }

    public static boolean hasRecord(String userCode, String classcode, String unitCode,
                                    String code, String photoId) {
        return new LocalDbDao(AndroidUtils.getAppContext())
                .hasAnswerRecordInWork(userCode, classcode, unitCode, code, photoId);
    }

    public static String queryRecordText(String userCode, String classcode, String unitCode,
                                         String code, String photoId) {
        // The stored answer text is URL-decoded before it is returned.
        return TextFormatUtils.decodeUrl(new LocalDbDao(AndroidUtils.getAppContext())
                .getAnswerInfoInWork(userCode, classcode, unitCode, code, photoId));
    }

    public static AnswerRecord2 findRecord(String userCode, String classcode, String unitCode,
                                           String code, String photoId, String questionCode) {
        return new LocalDbDao(AndroidUtils.getAppContext())
                .getAnswerRecord(userCode, classcode, unitCode, code, photoId, questionCode);
    }

    public static void deleteRecord(String userCode, String classcode, String unitCode,
                                    String code, String photoId) {
        // The delete helper receives the key with unitCode in the last position, after photoId.
        new DeleteDao(AndroidUtils.getAppContext())
                .deleteAnswersByKey(userCode, classcode, code, photoId, unitCode);
    }
}
