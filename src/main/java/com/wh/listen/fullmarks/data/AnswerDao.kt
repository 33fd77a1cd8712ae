/*
 * Gathers answer-record storage behind one stateless object: inserts go through StudyRecordDao,
 * lookups through LocalDbDao and removals through DeleteDao. Every lookup and delete takes the
 * same nine filter values and passes them on in the same order, with seq and selectedMark turned
 * into strings first. No helper is kept between calls; each call builds a fresh one from the
 * application context, so callers need no setup or call order.
 */
package com.wh.listen.fullmarks.data

import com.gardavio.eng100.base.db.DeleteDao
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.TextFormatUtils

object AnswerDao {
    /**
     * The record is passed on as given, even when null; StudyRecordDao decides how to store or
     * filter it.
     */
    fun insert(record: AnswerRecord2?) {
        val studyDao = StudyRecordDao(AndroidUtils.getAppContext())
        studyDao.saveAnswerRecordWithFilter(record)
    }

    fun exists(
        bookId: String?,
        cellNum: String?,
        categoryCode: String?,
        seq: Int?,
        examCode: String?,
        selectedMark: Int?,
        answerKey: String?,
        pName: String?,
        workId: String?
    ): Boolean {
        val localDbDao = LocalDbDao(AndroidUtils.getAppContext())
        // A null seq or selectedMark reaches the query as the four-letter text "null", since
        // Kotlin's toString on a null value returns that string.
        return localDbDao.hasAnswerRecordByWork(
            bookId,
            cellNum,
            categoryCode,
            seq.toString(),
            examCode,
            selectedMark.toString(),
            answerKey,
            pName,
            workId
        )
    }

    fun getAnswerJson(
        bookId: String?,
        cellNum: String?,
        categoryCode: String?,
        seq: Int?,
        examCode: String?,
        selectedMark: Int?,
        answerKey: String?,
        pName: String?,
        workId: String?
    ): String? {
        val localDbDao = LocalDbDao(AndroidUtils.getAppContext())
        // The stored answer text is run through decodeUrl before it is returned, so callers get
        // the decoded form rather than the raw stored value.
        return TextFormatUtils.decodeUrl(
            localDbDao.getAnswerInfoByWork(
                bookId,
                cellNum,
                categoryCode,
                seq.toString(),
                examCode,
                selectedMark.toString(),
                answerKey,
                pName,
                workId
            )
        )
    }

    fun find(
        bookId: String?,
        cellNum: String?,
        categoryCode: String?,
        seq: Int?,
        examCode: String?,
        selectedMark: Int?,
        answerKey: String?,
        pName: String?,
        workId: String?
    ): AnswerRecord2? {
        val localDbDao = LocalDbDao(AndroidUtils.getAppContext())
        // Same nine-field filter as exists and getAnswerJson; the result is whatever record
        // LocalDbDao returns for it.
        return localDbDao.getLatestAnswerRecordByWork(
            bookId,
            cellNum,
            categoryCode,
            seq.toString(),
            examCode,
            selectedMark.toString(),
            answerKey,
            pName,
            workId
        )
    }

    fun delete(
        bookId: String?,
        cellNum: String?,
        categoryCode: String?,
        seq: Int?,
        examCode: String?,
        selectedMark: Int?,
        answerKey: String?,
        pName: String?,
        workId: String?
    ) {
        val deleteDao = DeleteDao(AndroidUtils.getAppContext())
        // Removal takes the same filter and string conversion as the lookups, so it targets the
        // records those methods match.
        deleteDao.deleteAnswersByFilters(
            bookId,
            cellNum,
            categoryCode,
            seq.toString(),
            examCode,
            selectedMark.toString(),
            answerKey,
            pName,
            workId
        )
    }
}
