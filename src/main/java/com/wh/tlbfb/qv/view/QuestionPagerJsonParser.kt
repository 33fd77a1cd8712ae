/*
 * Turns a question-bank JSON string into a QuestionPagerModel by filling in the model it is given,
 * not by returning a new one. convert reads the top-level code, title and title audio, then walks
 * down Sections, Slides, GroupList, TopicList and QuestionList, each level built by its own parse
 * method, which calls the next level down. Audios, options, signs, answers and reference answers
 * are the leaf lists. Sections and Slides must be non-empty or a KotlinNullPointerException is
 * thrown, while the lower lists come back null when their array is missing or empty. The class
 * holds no fields, so calls share no state.
 */
package com.wh.tlbfb.qv.view

import android.text.TextUtils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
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
import com.wh.tlbfb.qv.util.optBoolean
import com.wh.tlbfb.qv.util.optInt
import com.wh.tlbfb.qv.util.optJsonArray
import com.wh.tlbfb.qv.util.optJsonObject
import com.wh.tlbfb.qv.util.optString

/**
 * 题库解析
 *
 * @ClassName     QuestionPagerJsonParser
 */
class QuestionPagerJsonParser : Converter<String, QuestionPagerModel> {
    /**
     * The cast throws ClassCastException when the root JSON is not an object. The model is changed
     * in place, and sections is assigned last, so if parseSections throws, r already holds the new
     * qPCode, title and titleAudio.
     */
    override fun convert(json: String, r: QuestionPagerModel) {
        val jsonObject = JsonParser().parse(json) as JsonObject
        val qpCode = jsonObject.optString("QPCode")
        val title = jsonObject.optString("Title")
        val titleAudio = jsonObject.optString("TitleAudio")

        r.qPCode = qpCode
        r.title = title
        r.titleAudio = titleAudio
        // toMutableList gives the model a new mutable list built from the parsed sections.
        r.sections = parseSections(jsonObject).toMutableList()
    }

    /**
     * Each element of Sections must be a JSON object, since asJsonObject throws for arrays,
     * primitives and nulls. Sections keep the order of the array, and the throw for an empty array
     * reaches the caller of convert.
     */
    fun parseSections(jsonObj: JsonObject): List<Section> {
        val sectionArray = jsonObj.optJsonArray("Sections")
        //没有小节数据时抛出空指针异常
        if (sectionArray == null || sectionArray.size() == 0) throw KotlinNullPointerException()
        val sections = ArrayList<Section>()
        for (sectionElem in sectionArray) {
            val sectionObj = sectionElem.asJsonObject
            val beginText = sectionObj.optString("BeginText")
            val beginAudio = sectionObj.optString("BeginAudio")
            val endText = sectionObj.optString("EndText")
            val endAudio = sectionObj.optString("EndAudio")
            val score = sectionObj.optString("Score")
            val descriptText = sectionObj.optString("DescriptText")
            // The section's BeginText and BeginAudio are handed down, so every slide built for
            // this section carries the same begin text and audio.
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

    /**
     * This builds one Slide per element of Slides. Each slide's groups come from GroupList, with
     * titleInfo, topics and options parsed for each group object. An empty or missing Slides array
     * throws, unlike the group-level and lower lists, which may be empty or null.
     */
    fun parseSlides(jsonObj: JsonObject, beginText: String?, beginAudio: String?): List<Slide> {
        val slidesArray = jsonObj.optJsonArray("Slides")
        //没有幻灯片数据时抛出空指针异常
        if (slidesArray == null || slidesArray.size() == 0) throw KotlinNullPointerException()
        val slides = ArrayList<Slide>()
        for (slideElem in slidesArray) {
            val slideObj = slideElem.asJsonObject
            val text = slideObj.optString("Text")
            val slideType = slideObj.optString("SlideType")
            // A missing GroupList key or an explicit JSON null gives a slide with no groups, and
            // a value that is neither null nor an array makes asJsonArray throw.
            val groupArray = slideObj.get("GroupList").let {
                if (it == null || it.isJsonNull) null else it.asJsonArray
            }
            //音频
            val audios = this.parseAudios(slideObj)
            val groups = ArrayList<Group>()

            // When groupArray is null this block is skipped, so the slide gets an empty groups
            // list rather than null.
            groupArray?.forEach { groupElem ->
                val groupObj = groupElem.asJsonObject
                val titleInfo = this.parseTitleInfo(groupObj)
                val topics = this.parseTopics(groupObj)
                val options = this.parseOptions(groupObj)

                val groupCode = groupObj.optString("GroupCode")
                val groupType = groupObj.optString("GroupType")
                val specialItemId = groupObj.optString("SpecialItemID")
                val specialItemName = groupObj.optString("SpecialItemName")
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
            // Every slide from this parser is marked ValueState.NONULL. Its audios stay null when
            // the slide has no non-empty Audios array.
            slides.add(Slide(ValueState.NONULL, slideType, text, beginText, beginAudio, audios, groups))
        }
        return slides
    }

    /**
     * The result is null unless optJsonObject finds a TitleInfo object. The title's audio list is
     * read from the key "Audio", not the default "Audios" used by slides and topics.
     */
    fun parseTitleInfo(jsonObj: JsonObject): TitleInfo? {
        var titleInfo: TitleInfo? = null
        jsonObj.optJsonObject("TitleInfo")?.let {
            val text = it.optString("TitleText")
            val audios = this.parseAudios(it, "Audio")
            titleInfo = TitleInfo(text, audios)
        }
        return titleInfo
    }

    /**
     * An empty or missing Answers array gives null, not an empty list. Otherwise one Answer is
     * built per element, in array order.
     */
    fun parseAnswers(jsonObj: JsonObject): List<Answer>? {
        val answerArray = jsonObj.optJsonArray("Answers")
        if (answerArray == null || answerArray.size() == 0) return null
        val answers = ArrayList<Answer>()
        for (answerElem in answerArray) {
            val answerObj = answerElem.asJsonObject
            //如果ReferenceAnswer没解析到，就解析Content
            var content = ""
            val score = answerObj.optString("Score")
            val optSort = answerObj.optString("Optsort")
            val type = answerObj.optString("Type")
            val referenceAnswerArr = answerObj.optJsonArray("ReferenceAnswer")
            // Content is read when the ReferenceAnswer array is missing or empty, the cases in
            // which reference answers come out null.
            if (referenceAnswerArr == null || referenceAnswerArr.size() == 0)
                content = answerObj.optString("Content")
            val fCode = answerObj.optString("FCode")
            val userContent = answerObj.optString("UserContent")
            val analysis = answerObj.optString("Analysis")
            val keyWord = answerObj.optString("KeyWord")
            val scoreDetailStr = answerObj.optString("ScoreDetail")
            // This gives null in exactly the case where Content was read above. So an answer
            // either has reference answers with content left as "", or has no reference answers
            // and content taken from Content.
            val referenceAnswers = this.parseReferenceAnswers(referenceAnswerArr)
            val scoreDetail = parseScoreDetail(scoreDetailStr)

            parseScoreDetail(scoreDetailStr)
            // The second constructor argument is always "", because no JSON key is read for it.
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

    /**
     * An empty or null string gives null, by TextUtils.isEmpty. Otherwise the string goes through
     * TextFormatUtils.decodeUrl, and the result goes to JsonHelper.fromJson as a ScoreDetail.
     */
    private fun parseScoreDetail(s: String): ScoreDetail? {
        return if (TextUtils.isEmpty(s)) {
            null
        } else {
            val decodedJson = TextFormatUtils.decodeUrl(s)
            JsonHelper.fromJson(decodedJson, ScoreDetail::class.java)
        }
    }

    /**
     * A null or empty array gives null, which is what parseAnswers relies on when it decides
     * whether to keep Content. Each element must be a JSON object.
     */
    fun parseReferenceAnswers(referenceAnswerArray: JsonArray?): List<ReferenceAnswer>? {
        referenceAnswerArray ?: return null
        if (referenceAnswerArray.size() == 0) return null

        val referenceAnswers = ArrayList<ReferenceAnswer>()
        referenceAnswerArray.forEach {
            val answerObj = it.asJsonObject
            val url = answerObj.optString("Url")
            val originalText = answerObj.optString("OriginalText")
            // Only OriginalText goes through decodeUrl. Url is stored exactly as optString
            // returned it.
            val ra = ReferenceAnswer(url, TextFormatUtils.decodeUrl(originalText))
            referenceAnswers.add(ra)
        }

        return referenceAnswers
    }

    /**
     * Signs are built only at question level. An empty or missing Signs array gives null, and
     * Flag, Type and Sort are all kept as strings.
     */
    fun parseSigns(jsonObj: JsonObject): List<Sign>? {
        val arr = jsonObj.optJsonArray("Signs")
        if (arr == null || arr.size() == 0) return null

        val resultList = ArrayList<Sign>()

        arr.forEach {
            val signObj = it.asJsonObject
            val flag = signObj.optString("Flag")
            val type = signObj.optString("Type")
            val sort = signObj.optString("Sort")

            resultList.add(Sign(flag, type, sort))
        }
        return resultList
    }

    /**
     * This is shared by groups and questions, so both read the same five string fields from their
     * own Options array. A group and a question inside it each get a separate list.
     */
    fun parseOptions(jsonObj: JsonObject): List<Option>? {
        val optionArray = jsonObj.optJsonArray("Options")
        if (optionArray == null || optionArray.size() == 0) return null
        val options = ArrayList<Option>()
        for (optionElem in optionArray) {
            val optionObj = optionElem.asJsonObject
            val flag = optionObj.optString("Flag")
            val sort = optionObj.optString("Sort")
            val mineType = optionObj.optString("MineType")
            val content = optionObj.optString("Content")
            val analysis = optionObj.optString("Analysis")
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
        val audiosArray = jsonObj.optJsonArray(jsonKey)
        if (audiosArray == null || audiosArray.size() == 0) return null
        val audios = ArrayList<Audio>()
        for (audioElem in audiosArray) {
            val audioObj = audioElem.asJsonObject
            val url = audioObj.optString("Url")
            val fCode = audioObj.optString("FCode")
            val beforeTime = audioObj.optString("BeforeTime")
            val afterTime = audioObj.optString("AfterTime")
            val beforeText = audioObj.optString("BeforeText")
            val afterText = audioObj.optString("AfterText")
            val pauseText = audioObj.optString("PauseText")
            val playText = audioObj.optString("PlayText")
            val originalText = audioObj.optString("OriginalText")
            val words = audioObj.optString("Words")
            // RepeatNum and IntervalTime are read as ints and ShowProgress as a boolean. Every
            // other audio field stays a string, including BeforeTime, AfterTime and RecordTime.
            val repeatNum = audioObj.optInt("RepeatNum")
            val type = audioObj.optString("Type")
            val intervalTime = audioObj.optInt("IntervalTime")
            val recordTime = audioObj.optString("RecordTime")
            val showProgress = audioObj.optBoolean("ShowProgress")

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

    /**
     * Topics come from a group's TopicList. Each topic brings its own audios, a Source, and its
     * questions from QuestionList.
     */
    fun parseTopics(jsonObj: JsonObject): List<Topic>? {
        val topicArray = jsonObj.optJsonArray("TopicList")
        if (topicArray == null || topicArray.size() == 0) return null
        val topics = ArrayList<Topic>()
        for (topicElem in topicArray) {
            val topicObj = topicElem.asJsonObject
            val qpCode = topicObj.optString("QPCode")
            val topicCode = topicObj.optString("TopicCode")
            val type = topicObj.optString("Type")
            val typeName = topicObj.optString("TypeName")
            val specialCateId = topicObj.optString("SpecialCateID")
            val specialItemId = topicObj.optString("SpecialItemID")
            val specialItemName = topicObj.optString("SpecialItemName")
            val sortNum = topicObj.optString("SortNum")
            val difficulty = topicObj.optString("Difficulty")
            val analysis = topicObj.optString("Analysis")
            val audios = this.parseAudios(topicObj)
            // When Source is missing, all five of its values are null, but a Source object is
            // still built, so every Topic gets a non-null source.
            val sourceObj = topicObj.optJsonObject("Source")
            val year = sourceObj?.let { it.optString("Year") }
            val area = sourceObj?.let { it.optString("Area") }
            val paper = sourceObj?.let { it.optString("Paper") }
            val questionTypeText = sourceObj?.let { it.optString("QuestionTypeText") }
            val showText = sourceObj?.let { it.optString("ShowText") }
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
     * One Question is built per element of QuestionList. "" and null are passed in two constructor
     * slots that are not read from the JSON. Signs, options and answers stay null when their
     * arrays are missing or empty.
     */
    fun parseQuestions(jsonObj: JsonObject): List<Question>? {
        val questionArray = jsonObj.optJsonArray("QuestionList")
        if (questionArray == null || questionArray.size() == 0) return null
        val questions = ArrayList<Question>()
        for (questionElem in questionArray) {
            val questionObj = questionElem.asJsonObject
            val topicCode = questionObj.optString("TopicCode")
            val questionCode = questionObj.optString("QuestionCode")
            val questionText = questionObj.optString("QuestionText")
            val questionImage = questionObj.optString("QuestionImage")
            val questionType = questionObj.optString("QuestionType")
            val specialCateId = questionObj.optString("SpecialCateID")
            val specialCateName = questionObj.optString("SpecialCateName")
            val specialItemId = questionObj.optString("SpecialItemID")
            val specialItemName = questionObj.optString("SpecialItemName")
            val sortNum = questionObj.optString("SortNum")
            val difficulty = questionObj.optString("Difficulty")
            val analysis = questionObj.optString("Analysis")
            val score = questionObj.optString("Score")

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
