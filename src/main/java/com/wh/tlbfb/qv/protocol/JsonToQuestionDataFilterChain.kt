/*
 * Turns a paper's JSON text into the QuestionPagerModel tree. doChain reads the root's paper
 * fields and hands the root to parseSection, which descends through parseSlide into groups, then
 * parseTopic, parseQuestion, and the leaf parsers for signs, options, answers and audio. Each
 * parser reads one keyed array or object from the JsonObject it is given and builds model objects
 * from it, with no state kept between calls. Sections and slides are required: a missing or empty
 * array throws NullPointerException. Every other list comes back as null when its key yields
 * nothing or its array is empty.
 */
package com.wh.tlbfb.qv.protocol

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.wh.tlbfb.qv.common.asMyArray
import com.wh.tlbfb.qv.common.asMyInt
import com.wh.tlbfb.qv.common.asMyObject
import com.wh.tlbfb.qv.common.asMyString
import com.wh.tlbfb.qv.data.Answer
import com.wh.tlbfb.qv.data.Audio
import com.wh.tlbfb.qv.data.Group
import com.wh.tlbfb.qv.data.Option
import com.wh.tlbfb.qv.data.Question
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.Section
import com.wh.tlbfb.qv.data.Sign
import com.wh.tlbfb.qv.data.Slide
import com.wh.tlbfb.qv.data.Source
import com.wh.tlbfb.qv.data.TitleInfo
import com.wh.tlbfb.qv.data.Topic
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.protocol.base.FilterChain

/**
 * 将接口数据解析为集合
 */
class JsonToQuestionDataFilterChain : FilterChain<String, QuestionPagerModel> {

    /**
     * Reads the question's Answers array and returns null both when asMyArray yields nothing and
     * when the array is empty, so a caller gets either null or a list with at least one entry.
     */
    fun parseAnswer(jsonObj: JsonObject): MutableList<Answer>? {
        asMyArray(jsonObj, "Answers")?.let { answerList ->
            if (answerList.size() == 0) return null
            val answers = ArrayList<Answer>()
            answerList.iterator().forEach {
                // asJsonObject throws IllegalStateException for an element that is not a JSON
                // object, which aborts the whole parse rather than skipping that entry; the other
                // element loops behave the same way.
                val obj = it.asJsonObject
                val score = obj.asMyString("Score")
                val optsort = obj.asMyString("Optsort")
                val type = obj.asMyString("Type")
                val content = obj.asMyString("Content")
                val userContent = obj.asMyString("UserContent")
                val analysis = obj.asMyString("Analysis")
                // The first constructor argument is always the empty string, and Optsort goes
                // second with Score third, so the positional order differs from the read order
                // above.
                answers.add(
                    Answer(
                        "",
                        optsort,
                        score,
                        type,
                        content,
                        analysis,
                        userContent
                    )
                )
            }
            return answers
        }
        return null
    }

    /**
     * jsonKey defaults to Audios for slides and topics, while parseTitleInfo passes Audio instead;
     * as with the other optional lists, an absent or empty array returns null.
     */
    fun parseAudio(jsonObj: JsonObject, jsonKey: String = "Audios"): MutableList<Audio>? {
        asMyArray(jsonObj, jsonKey)?.let { audioList ->
            if (audioList.size() == 0) return null
            val audios = ArrayList<Audio>()
            audioList.iterator().forEach {
                val obj = it.asJsonObject
                val url = obj.asMyString("Url")
                val beforeTime = obj.asMyString("BeforeTime")
                val afterTime = obj.asMyString("AfterTime")
                val beforeText = obj.asMyString("BeforeText")
                val afterText = obj.asMyString("AfterText")
                val pauseText = obj.asMyString("PauseText")
                val playText = obj.asMyString("PlayText")
                val originalText = obj.asMyString("OriginalText")
                val words = obj.asMyString("Words")
                // RepeatNum is the only audio field read with asMyInt; all the others go through
                // asMyString.
                val repeatNum = obj.asMyInt("RepeatNum")
                audios.add(
                    Audio(
                        url,
                        beforeTime,
                        afterTime,
                        beforeText,
                        afterText,
                        pauseText,
                        playText,
                        originalText,
                        words,
                        repeatNum
                    )
                )
            }
            return audios
        }
        return null
    }

    /**
     * Called on both question objects and group objects, each time reading the Options key of the
     * object passed in.
     */
    fun parseOption(jsonObj: JsonObject): MutableList<Option>? {
        asMyArray(jsonObj, "Options")?.let { optionList ->
            if (optionList.size() == 0) return null
            val options = ArrayList<Option>()
            optionList.iterator().forEach {
                val obj = it.asJsonObject
                val flag = obj.asMyString("Flag")
                val sort = obj.asMyString("Sort")
                val mineType = obj.asMyString("MineType")
                val content = obj.asMyString("Content")
                val analysis = obj.asMyString("Analysis")
                options.add(Option(flag, sort, mineType, content, analysis))
            }
            return options
        }
        return null
    }

    /**
     * Signs, Options and Answers are read from each question element itself, so those arrays nest
     * inside every question entry rather than sitting beside QuestionList.
     */
    fun parseQuestion(jsonObj: JsonObject): MutableList<Question>? {
        asMyArray(jsonObj, "QuestionList")?.let { questionList ->
            if (questionList.size() == 0) return null
            val questions = ArrayList<Question>()
            questionList.iterator().forEach {
                val obj = it.asJsonObject
                val topicCode = obj.asMyString("TopicCode")
                val questionCode = obj.asMyString("QuestionCode")
                val questionText = obj.asMyString("QuestionText")
                val questionImage = obj.asMyString("QuestionImage")
                val questionType = obj.asMyString("QuestionType")
                val specialCateID = obj.asMyString("SpecialCateID")
                val specialCateName = obj.asMyString("SpecialCateName")
                val specialItemID = obj.asMyString("SpecialItemID")
                val specialItemName = obj.asMyString("SpecialItemName")
                val sortNum = obj.asMyString("SortNum")
                val difficulty = obj.asMyString("Difficulty")
                val analysis = obj.asMyString("Analysis")
                val score = obj.asMyString("Score")
                // 标记
                val signs = parseSign(obj)
                // 选项
                val options = parseOption(obj)
                // 答案
                val answers = parseAnswer(obj)
                // Arguments are positional and not in read order: questionCode comes first,
                // topicCode fifth, and analysis precedes difficulty; the last slot is passed null
                // here.
                questions.add(
                    Question(
                        questionCode,
                        questionText,
                        questionImage,
                        questionType,
                        topicCode,
                        specialCateID,
                        specialCateName,
                        specialItemID,
                        specialItemName,
                        analysis,
                        difficulty,
                        sortNum,
                        score,
                        options,
                        answers,
                        signs,
                        null
                    )
                )
            }
            return questions
        }
        return null
    }

    /**
     * Unlike the optional parsers, this one throws NullPointerException when Sections is missing
     * or empty, and doChain does not catch it, so a paper without sections fails the whole chain.
     */
    fun parseSection(jsonObj: JsonObject): MutableList<Section> {
        asMyArray(jsonObj, "Sections")?.let { sectionList ->
            if (sectionList.size() == 0) throw NullPointerException()
            val sections = ArrayList<Section>()
            sectionList.iterator().forEach {
                val obj = it.asJsonObject
                val beginText = obj.asMyString("BeginText")
                val beginAudio = obj.asMyString("BeginAudio")
                val endText = obj.asMyString("EndText")
                val endAudio = obj.asMyString("EndAudio")
                val score = obj.asMyString("Score")
                // 分页
                val slides = parseSlide(obj, beginText)
                sections.add(
                    Section(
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
        throw NullPointerException()
    }

    /**
     * Signs become per-question markers; an absent or empty array returns null.
     */
    fun parseSign(jsonObj: JsonObject): MutableList<Sign>? {
        asMyArray(jsonObj, "Signs")?.let { signList ->
            if (signList.size() == 0) return null
            val signs = ArrayList<Sign>()
            signList.iterator().forEach {
                val obj = it.asJsonObject
                val flag = obj.asMyString("Flag")
                val type = obj.asMyString("Type")
                val sort = obj.asMyString("Sort")
                signs.add(Sign(flag, type, sort))
            }
            return signs
        }
        return null
    }

    /**
     * beginText is only copied into each Slide, never read here. Slides are required: a missing or
     * empty array throws NullPointerException.
     */
    fun parseSlide(jsonObj: JsonObject, beginText: String?): MutableList<Slide> {
        asMyArray(jsonObj, "Slides")?.let { slideList ->
            if (slideList.size() == 0) throw NullPointerException()
            val slides = ArrayList<Slide>()
            slideList.iterator().forEach {
                val obj = it.asJsonObject
                // The slide title comes from the Text key.
                val title = obj.asMyString("Text")
                val slideType = obj.asMyString("SlideType")
                // JSON null 的 GroupList 视为没有题组
                val groupListElement = obj.get("GroupList")
                // A missing key or an explicit JSON null counts as "no groups".
                // A present non-array value makes asJsonArray throw.
                val groupList = if (groupListElement != null && !groupListElement.isJsonNull) groupListElement.asJsonArray else null
                // 音频
                val audios = parseAudio(obj)
                // 题目内容
                val groups = ArrayList<Group>()
                // Each group element yields one Group whose title info, topics and options are
                // each null when their key is absent; a slide without groups still gets an empty
                // list, not null.
                groupList?.iterator()?.forEach { groupEle ->
                    val groupObj = groupEle.asJsonObject
                    // 题组描述
                    val titleInfo = parseTitleInfo(groupObj)
                    // 题的内容
                    val topics = parseTopic(groupObj)
                    // 答案选项
                    val options = parseOption(groupObj)
                    // Group takes topics first, then options, then title info.
                    groups.add(Group(topics, options, titleInfo))
                }
                // Every slide built here is tagged ValueState.NONULL.
                slides.add(
                    Slide(
                        ValueState.NONULL,
                        slideType,
                        title,
                        beginText,
                        audios,
                        groups
                    )
                )
            }
            return slides
        }
        throw NullPointerException()
    }

    /**
     * Returns null when asMyObject finds no TitleInfo object; otherwise the title's audio is read
     * from the singular Audio key and may itself be null.
     */
    fun parseTitleInfo(jsonObj: JsonObject): TitleInfo? {
        asMyObject(jsonObj, "TitleInfo")?.let {
            // 标题
            val titleText = it.asMyString("TitleText")
            // 题目标题语音
            val audios = parseAudio(it,"Audio")
            return TitleInfo(titleText, audios)
        }
        return null
    }

    fun parseTopic(jsonObj: JsonObject): MutableList<Topic>? {
        asMyArray(jsonObj, "TopicList")?.let { topicList ->
            if (topicList.size() == 0) return null
            val topics = ArrayList<Topic>()
            topicList.iterator().forEach {
                val obj = it.asJsonObject
                val qpCode = obj.asMyString("QPCode")
                val topicCode = obj.asMyString("TopicCode")
                val type = obj.asMyString("Type")
                val typeName = obj.asMyString("TypeName")
                val specialCateID = obj.asMyString("SpecialCateID")
                val specialItemID = obj.asMyString("SpecialItemID")
                val sortNum = obj.asMyString("SortNum")
                val difficulty = obj.asMyString("Difficulty")
                val analysis = obj.asMyString("Analysis")
                // 题目音频
                val audios = parseAudio(obj)
                // 来源
                var year: String? = null
                var area: String? = null
                var paper: String? = null
                var questionTypeText: String? = null
                var showText: String? = null
                // The source fields are vars so this lambda can assign them. When there is no
                // Source object they stay null, yet a Source with all-null fields is still built
                // for every topic.
                asMyObject(obj, "Source")?.let { sourceObj ->
                    year = sourceObj.asMyString("Year")
                    area = sourceObj.asMyString("Area")
                    paper = sourceObj.asMyString("Paper")
                    questionTypeText = sourceObj.asMyString("QuestionTypeText")
                    showText = sourceObj.asMyString("ShowText")
                }
                val source = Source(year, area, paper, questionTypeText, showText)
                // 问题
                val questions = parseQuestion(obj)
                topics.add(
                    Topic(
                        qpCode,
                        topicCode,
                        type,
                        typeName,
                        specialCateID,
                        specialItemID,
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
        return null
    }

    /**
     * Fills r in place rather than returning a new model. The three root fields are assigned
     * before sections, so if parseSection throws, r keeps the fields already set.
     */
    override fun doChain(json: String, r: QuestionPagerModel) {
        // The cast throws ClassCastException when the text parses to something other than a JSON
        // object, such as an array.
        val rootObj = JsonParser().parse(json) as JsonObject
        // 试卷id
        val qpCode = rootObj.asMyString("QPCode")
        // 试卷标题
        val title = rootObj.asMyString("Title")
        // 试卷语音
        val titleAudio = rootObj.asMyString("TitleAudio")
        with(r) {
            this.qpCode = qpCode
            this.title = title
            this.titleAudio = titleAudio
            sections = parseSection(rootObj)
        }
    }

}
