package com.wh.tlbfb.qv.view

import android.text.TextUtils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.tlbfb.qv.utils.JsonFieldReader
import com.wh.tlbfb.qv.data.Answer
import com.wh.tlbfb.qv.data.Audio
import com.wh.tlbfb.qv.data.Group
import com.wh.tlbfb.qv.data.Option
import com.wh.tlbfb.qv.data.Question
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ReferenceAnswer
import com.wh.tlbfb.qv.data.ScoreDetail
import com.wh.tlbfb.qv.data.Section
import com.wh.tlbfb.qv.data.Sign
import com.wh.tlbfb.qv.data.Slide
import com.wh.tlbfb.qv.data.Source
import com.wh.tlbfb.qv.data.TitleInfo
import com.wh.tlbfb.qv.data.Topic
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.view.convert.Converter

/**
 * 题库解析
 *
 * @ClassName     QuestionPagerJsonParser
 */
class QuestionPagerJsonParser : Converter<String, QuestionPagerModel> {
    override fun convert(json: String, r: QuestionPagerModel) {
        // The root must be a JSON object. An array or primitive root makes this cast throw
        // ClassCastException, and malformed text makes the parse itself throw.
        val jsonObject = JsonParser().parse(json) as JsonObject
        val qpCode = JsonFieldReader.getString(jsonObject, "QPCode")
        val title = JsonFieldReader.getString(jsonObject, "Title")
        val titleAudio = JsonFieldReader.getString(jsonObject, "TitleAudio")

        r.setQPCode(qpCode)
        r.setTitle(title)
        r.setTitleAudio(titleAudio)
        // Sections are set last. If section parsing throws, r already holds the code, title and
        // title audio set above, but its sections stay as they were.
        r.setSections(parseSections(jsonObject))
    }

    /**
     * Unlike the lists parsed below, missing or empty Sections are a hard failure: the whole
     * convert call throws instead of producing an empty paper. parseSlides applies the same rule
     * to each section's Slides.
     */
    fun parseSections(jsonObj: JsonObject): List<Section> {
        val sectionArray = JsonFieldReader.getJsonArray(jsonObj, "Sections")
        //没有小节数据时抛出空指针异常
        if (sectionArray == null || sectionArray.size() == 0) throw KotlinNullPointerException()
        val sections = ArrayList<Section>()
        for (sectionElem in sectionArray) {
            // Each section entry must be a JSON object, otherwise asJsonObject throws. The same
            // holds for every array element read in this class.
            val sectionObj = sectionElem.asJsonObject
            val beginText = JsonFieldReader.getString(sectionObj, "BeginText")
            val beginAudio = JsonFieldReader.getString(sectionObj, "BeginAudio")
            val endText = JsonFieldReader.getString(sectionObj, "EndText")
            val endAudio = JsonFieldReader.getString(sectionObj, "EndAudio")
            val score = JsonFieldReader.getString(sectionObj, "Score")
            val descriptText = JsonFieldReader.getString(sectionObj, "DescriptText")
            // Every slide in a section receives a copy of that section's begin text and begin
            // audio.
            val slides = parseSlides(sectionObj, beginText, beginAudio)

            sections.add(
                Section(
                    descriptText,
                    beginText,
                    beginAudio,
                    endText,
                    endAudio,
                    score,
                    slides
                )
            )
        }
        return sections
    }

    fun parseSlides(jsonObj: JsonObject, beginText: String?, beginAudio: String?): List<Slide> {
        val slidesArray = JsonFieldReader.getJsonArray(jsonObj, "Slides")
        //没有幻灯片数据时抛出空指针异常
        if (slidesArray == null || slidesArray.size() == 0) throw KotlinNullPointerException()
        val slides = ArrayList<Slide>()
        for (slideElem in slidesArray) {
            val slideObj = slideElem.asJsonObject
            val text = JsonFieldReader.getString(slideObj, "Text")
            val slideType = JsonFieldReader.getString(slideObj, "SlideType")
            // JsonObject.get returns null when the key is absent, and calling isJsonNull on that
            // throws, so every slide must carry a GroupList key. An explicit JSON null gives a
            // slide with no groups, and a value that is neither null nor an array makes
            // asJsonArray throw.
            val groupArray = slideObj.get("GroupList").let {
                if (it.isJsonNull) null else it.asJsonArray
            }
            //音频
            val audios = this.parseAudios(slideObj)
            // groups is always a list, possibly empty, so a Slide never gets null groups. The
            // other parse methods here return null for missing or empty arrays instead.
            val groups = ArrayList<Group>()

            groupArray?.forEach { groupElem ->
                val groupObj = groupElem.asJsonObject
                val titleInfo = this.parseTitleInfo(groupObj)
                val topics = this.parseTopics(groupObj)
                val options = this.parseOptions(groupObj)

                val groupCode = JsonFieldReader.getString(groupObj, "GroupCode")
                val groupType = JsonFieldReader.getString(groupObj, "GroupType")
                val specialItemId = JsonFieldReader.getString(groupObj, "SpecialItemID")
                val specialItemName = JsonFieldReader.getString(groupObj, "SpecialItemName")
                groups.add(
                    Group(
                        groupCode,
                        groupType,
                        specialItemId,
                        specialItemName,
                        topics,
                        options,
                        titleInfo
                    )
                )
            }
            // Slides built here are always marked NONULL.
            slides.add(Slide(ValueState.NONULL, slideType, text, beginText, beginAudio, audios, groups))
        }
        return slides
    }

    /**
     * Returns null when the group has no TitleInfo object.
     */
    fun parseTitleInfo(jsonObj: JsonObject): TitleInfo? {
        var titleInfo: TitleInfo? = null
        JsonFieldReader.getJsonObject(jsonObj, "TitleInfo")?.let {
            val text = JsonFieldReader.getString(it, "TitleText")
            // Title audio sits under the singular key Audio, not the default Audios used for
            // slides and topics.
            val audios = this.parseAudios(it, "Audio")
            titleInfo = TitleInfo(text, audios)
        }
        return titleInfo
    }

    fun parseAnswers(jsonObj: JsonObject): List<Answer>? {
        val answerArray = JsonFieldReader.getJsonArray(jsonObj, "Answers")
        // A missing or empty Answers array gives null, not an empty list.
        if (answerArray == null || answerArray.size() == 0) return null
        val answers = ArrayList<Answer>()
        for (answerElem in answerArray) {
            val answerObj = answerElem.asJsonObject
            //如果ReferenceAnswer没解析到，就解析Content
            var content = ""
            val score = JsonFieldReader.getString(answerObj, "Score")
            val optSort = JsonFieldReader.getString(answerObj, "Optsort")
            val type = JsonFieldReader.getString(answerObj, "Type")
            val referenceAnswerArr = JsonFieldReader.getJsonArray(answerObj, "ReferenceAnswer")
            // Content is read only when the ReferenceAnswer key is missing. An empty
            // ReferenceAnswer array leaves content as "" and also yields null reference answers,
            // so such an answer carries neither.
            if (referenceAnswerArr == null)
                content = JsonFieldReader.getString(answerObj, "Content")
            val fCode = JsonFieldReader.getString(answerObj, "FCode")
            val userContent = JsonFieldReader.getString(answerObj, "UserContent")
            val analysis = JsonFieldReader.getString(answerObj, "Analysis")
            val keyWord = JsonFieldReader.getString(answerObj, "KeyWord")
            val scoreDetailStr = JsonFieldReader.getString(answerObj, "ScoreDetail")
            val referenceAnswers = this.parseReferenceAnswers(referenceAnswerArr)
            val scoreDetail = parseScoreDetail(scoreDetailStr)

            parseScoreDetail(scoreDetailStr)
            answers.add(
                Answer(
                    fCode,
                    "",
                    optSort,
                    score,
                    type,
                    content,
                    referenceAnswers,
                    analysis,
                    userContent,
                    scoreDetail,
                    keyWord
                )
            )
        }
        return answers
    }

    private fun parseScoreDetail(s: String): ScoreDetail? {
        // TextUtils.isEmpty treats null and "" alike, so both give a null score detail.
        return if (TextUtils.isEmpty(s)) {
            null
        } else {
            // ScoreDetail arrives as URL-encoded JSON text, so it is decoded before JsonHelper
            // maps it to ScoreDetail.
            val s1 = TextFormatUtils.decodeUrl(s)
            JsonHelper.fromJson2(s1, ScoreDetail::class.java)
        }
    }

    fun parseReferenceAnswers(referenceAnswerArray: JsonArray?): List<ReferenceAnswer>? {
        referenceAnswerArray ?: return null
        if (referenceAnswerArray.size() == 0) return null

        val referenceAnswers = ArrayList<ReferenceAnswer>()
        referenceAnswerArray.forEach {
            val answerObj = it.asJsonObject
            val url = JsonFieldReader.getString(answerObj, "Url")
            val originalText = JsonFieldReader.getString(answerObj, "OriginalText")
            // Only OriginalText is URL-decoded; Url is stored exactly as read.
            val ra = ReferenceAnswer(url, TextFormatUtils.decodeUrl(originalText))
            referenceAnswers.add(ra)
        }

        return referenceAnswers
    }

    fun parseSigns(jsonObj: JsonObject): List<Sign>? {
        val arr = JsonFieldReader.getJsonArray(jsonObj, "Signs")
        if (arr == null || arr.size() == 0) return null

        val resultList = ArrayList<Sign>()

        arr.forEach {
            val signObj = it.asJsonObject
            val flag = JsonFieldReader.getString(signObj, "Flag")
            val type = JsonFieldReader.getString(signObj, "Type")
            val sort = JsonFieldReader.getString(signObj, "Sort")

            resultList.add(Sign(flag, type, sort))
        }
        return resultList
    }

    /**
     * Used for both groups and questions; both read the same Options key and fields. A missing or
     * empty array gives null.
     */
    fun parseOptions(jsonObj: JsonObject): List<Option>? {
        val optionArray = JsonFieldReader.getJsonArray(jsonObj, "Options")
        if (optionArray == null || optionArray.size() == 0) return null
        val options = ArrayList<Option>()
        for (optionElem in optionArray) {
            val optionObj = optionElem.asJsonObject
            val flag = JsonFieldReader.getString(optionObj, "Flag")
            val sort = JsonFieldReader.getString(optionObj, "Sort")
            val mineType = JsonFieldReader.getString(optionObj, "MineType")
            val content = JsonFieldReader.getString(optionObj, "Content")
            val analysis = JsonFieldReader.getString(optionObj, "Analysis")
            options.add(
                Option(
                    flag, sort, mineType, content, analysis
                )
            )
        }
        return options
    }

    /**
     * 【判空】
     * 根据jsonKey,构造音频集合。
     * jsonKey默认Audios。
     */
    fun parseAudios(jsonObj: JsonObject, jsonKey: String = "Audios"): List<Audio>? {
        val audiosArray = JsonFieldReader.getJsonArray(jsonObj, jsonKey)
        // A missing or empty array gives null, so callers must handle a null audio list.
        if (audiosArray == null || audiosArray.size() == 0) return null
        val audios = ArrayList<Audio>()
        for (audioElem in audiosArray) {
            val audioObj = audioElem.asJsonObject
            val url = JsonFieldReader.getString(audioObj, "Url")
            val fCode = JsonFieldReader.getString(audioObj, "FCode")
            val beforeTime = JsonFieldReader.getString(audioObj, "BeforeTime")
            val afterTime = JsonFieldReader.getString(audioObj, "AfterTime")
            val beforeText = JsonFieldReader.getString(audioObj, "BeforeText")
            val afterText = JsonFieldReader.getString(audioObj, "AfterText")
            val pauseText = JsonFieldReader.getString(audioObj, "PauseText")
            val playText = JsonFieldReader.getString(audioObj, "PlayText")
            val originalText = JsonFieldReader.getString(audioObj, "OriginalText")
            val words = JsonFieldReader.getString(audioObj, "Words")
            // RepeatNum and IntervalTime are read as numbers. Every other audio field stays a
            // string, including the times in BeforeTime, AfterTime and RecordTime.
            val repeatNum = JsonFieldReader.getInt(audioObj, "RepeatNum")
            val type = JsonFieldReader.getString(audioObj, "Type")
            val intervalTime = JsonFieldReader.getInt(audioObj, "IntervalTime")
            val recordTime = JsonFieldReader.getString(audioObj, "RecordTime")
            val showProgress = JsonFieldReader.getBoolean(audioObj, "ShowProgress")

            audios.add(
                Audio(
                    fCode,
                    type,
                    url,
                    beforeTime,
                    afterTime,
                    beforeText,
                    afterText,
                    pauseText,
                    playText,
                    originalText,
                    words,
                    repeatNum,
                    recordTime,
                    intervalTime,
                    showProgress
                )
            )

        }
        return audios
    }

    fun parseTopics(jsonObj: JsonObject): List<Topic>? {
        val topicArray = JsonFieldReader.getJsonArray(jsonObj, "TopicList")
        if (topicArray == null || topicArray.size() == 0) return null
        val topics = ArrayList<Topic>()
        for (topicElem in topicArray) {
            val topicObj = topicElem.asJsonObject
            val qpCode = JsonFieldReader.getString(topicObj, "QPCode")
            val topicCode = JsonFieldReader.getString(topicObj, "TopicCode")
            val type = JsonFieldReader.getString(topicObj, "Type")
            val typeName = JsonFieldReader.getString(topicObj, "TypeName")
            val specialCateId = JsonFieldReader.getString(topicObj, "SpecialCateID")
            val specialItemId = JsonFieldReader.getString(topicObj, "SpecialItemID")
            val specialItemName = JsonFieldReader.getString(topicObj, "SpecialItemName")
            val sortNum = JsonFieldReader.getString(topicObj, "SortNum")
            val difficulty = JsonFieldReader.getString(topicObj, "Difficulty")
            val analysis = JsonFieldReader.getString(topicObj, "Analysis")
            val audios = this.parseAudios(topicObj)
            // A Source is built for every topic. When the Source object is absent, all five of its
            // fields are null rather than the topic having no Source.
            val sourceObj = JsonFieldReader.getJsonObject(topicObj, "Source")
            val year = sourceObj?.let { JsonFieldReader.getString(it, "Year") }
            val area = sourceObj?.let { JsonFieldReader.getString(it, "Area") }
            val paper = sourceObj?.let { JsonFieldReader.getString(it, "Paper") }
            val questionTypeText = sourceObj?.let { JsonFieldReader.getString(it, "QuestionTypeText") }
            val showText = sourceObj?.let { JsonFieldReader.getString(it, "ShowText") }
            val source = Source(year, area, paper, questionTypeText, showText)
            val questions = this.parseQuestions(topicObj)
            topics.add(
                Topic(
                    qpCode,
                    topicCode,
                    type,
                    typeName,
                    specialCateId,
                    specialItemId,
                    specialItemName,
                    sortNum,
                    source,
                    difficulty,
                    analysis,
                    audios,
                    questions
                )
            )
        }
        return topics
    }

    /**
     * A topic without a QuestionList, or with an empty one, gets null questions.
     */
    fun parseQuestions(jsonObj: JsonObject): List<Question>? {
        val questionArray = JsonFieldReader.getJsonArray(jsonObj, "QuestionList")
        if (questionArray == null || questionArray.size() == 0) return null
        val questions = ArrayList<Question>()
        for (questionElem in questionArray) {
            val questionObj = questionElem.asJsonObject
            val topicCode = JsonFieldReader.getString(questionObj, "TopicCode")
            val questionCode = JsonFieldReader.getString(questionObj, "QuestionCode")
            val questionText = JsonFieldReader.getString(questionObj, "QuestionText")
            val questionImage = JsonFieldReader.getString(questionObj, "QuestionImage")
            val questionType = JsonFieldReader.getString(questionObj, "QuestionType")
            val specialCateId = JsonFieldReader.getString(questionObj, "SpecialCateID")
            val specialCateName = JsonFieldReader.getString(questionObj, "SpecialCateName")
            val specialItemId = JsonFieldReader.getString(questionObj, "SpecialItemID")
            val specialItemName = JsonFieldReader.getString(questionObj, "SpecialItemName")
            val sortNum = JsonFieldReader.getString(questionObj, "SortNum")
            val difficulty = JsonFieldReader.getString(questionObj, "Difficulty")
            val analysis = JsonFieldReader.getString(questionObj, "Analysis")
            val score = JsonFieldReader.getString(questionObj, "Score")

            val sings = this.parseSigns(questionObj)
            val options = this.parseOptions(questionObj)
            val answers = this.parseAnswers(questionObj)

            questions.add(
                Question(
                    questionCode,
                    questionText,
                    questionImage,
                    questionType,
                    topicCode,
                    specialCateId,
                    specialCateName,
                    specialItemId,
                    specialItemName,
                    analysis,
                    difficulty,
                    "",
                    sortNum,
                    score,
                    options,
                    answers,
                    sings,
                    null
                )
            )
        }
        return questions
    }
}
