/*
 * Holds the full detail record of one word as a tree of plain, mutable objects that have no
 * behaviour beyond getters and setters. The outer object carries scalar facts about the word and
 * lists of nested records: paraphrases, notes, match words, identification groups, two kinds of
 * exam question and attachments. Paraphrases hold examples, notes, match words, identification
 * groups and usages, and match words can hold paraphrases again, so the type graph is cyclic and
 * the data decides how deep a tree goes. Nothing is checked or derived: unset ints read as 0,
 * unset strings and lists read as null. Several accessors are named differently from the field
 * they read, so the property name a caller sees is not always the field name.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

/**
 * Root of the record; every nested type below is a static member class, so it is created on its
 * own without an outer instance and is referred to as WordDetailJson.SomeBean from other code.
 */
public class WordDetailJson {

    /**
     * Kept as an int, while AttachListBean keeps its own WordID as a String, so matching an
     * attachment to this word needs a conversion on one side, for example comparing 42 with "42".
     */
    private int WordID;
    private String Word;
    private String Chinese;
    /**
     * Read and written only through getPart_Of_Speech and setPart_Of_Speech, so anything that
     * binds by accessor name sees Part_Of_Speech while anything that binds by field name sees
     * PartOfSpeech; a rename must keep both sides in step.
     */
    private String PartOfSpeech;
    private String DerivativeWord;
    private String InflectionalWord;
    /**
     * The En and Us pronunciation pairs are exposed under the E_ and U_ accessor prefixes, not
     * under their field names.
     */
    private String EnPhoneticSymbol;
    private String EnAudioFile;
    private String UsPhoneticSymbol;
    private String UsAudioFile;
    /**
     * The Lv values are stored exactly as received, with no range check, and an absent value reads
     * as 0.
     */
    private int LvSpeak;
    private int LvWrite;
    /**
     * Unlike LvSpeak, LvWrite and LvFrequency, this field name already contains the underscore, so
     * it is the one level field whose name matches its accessor's property name.
     */
    private int Lv_Read;
    private int LvFrequency;
    /**
     * IsPoint and OutPoint are ints rather than booleans, so any number is kept as is and callers
     * decide which values count as set.
     */
    private int IsPoint;
    private int OutPoint;
    private String UseMethod;
    private String Antonym;
    private String Synonyms;
    private String FamilyWord;
    /**
     * Rate, Book, Unit, ReplaceID, WordType and TestFlag are plain ints with no validation; 0 is
     * both the default and a possible real value, so the code cannot tell a missing value from a
     * zero.
     */
    private int Rate;
    private String Area;
    private int Book;
    private String BookName;
    private int Unit;
    private String UnitName;
    private int ReplaceID;
    private int WordType;
    private int TestFlag;
    private String Attachment;

    /**
     * Each list field holds whatever reference was last set, possibly null, and is never replaced
     * by an empty list, so every caller must null-check before iterating.
     */
    private List<AttachListBean> AttachList;

    /**
     * Typed List<?>, so elements can be read only as Object and nothing but null can be added
     * through this reference; the element type is fixed by whoever builds the list.
     */
    private List<?> Word_ExpandList;

    /**
     * ClassicExamList and CollegeExamList hold two separate types that have identical fields, so a
     * list of one cannot be assigned to the other without copying each element.
     */
    private List<ClassicExamListBean> ClassicExamList;

    private List<CollegeExamListBean> CollegeExamList;
    /**
     * Also List<?>, with the same read-only-as-Object limits as Word_ExpandList.
     */
    private List<?> DerivativeList;
    private List<NoteListBean> NoteList;
    private List<ParaphraseListBean> ParaphraseList;
    private List<MatchWordListBean> MatchWordList;
    /**
     * Top-level identification groups; ParaphraseListBean and UsageListBean hold lists of this
     * same type too, so groups can appear at more than one level of the tree.
     */
    private List<IndentificationListBean> IndentificationList;

    public int getWordID() {
        return WordID;
    }

    public void setWordID(int WordID) {
        this.WordID = WordID;
    }

    public String getWord() {
        return Word;
    }

    public void setWord(String Word) {
        this.Word = Word;
    }

    public String getChinese() {
        return Chinese;
    }

    public void setChinese(String Chinese) {
        this.Chinese = Chinese;
    }

    /**
     * The accessor name differs from the field name; see PartOfSpeech above.
     */
    public String getPart_Of_Speech() {
        return PartOfSpeech;
    }

    public void setPart_Of_Speech(String PartOfSpeech) {
        this.PartOfSpeech = PartOfSpeech;
    }

    public String getAttachment() {
        return Attachment;
    }

    public void setAttachment(String Attachment) {
        this.Attachment = Attachment;
    }

    public String getDerivativeWord() {
        return DerivativeWord;
    }

    public void setDerivativeWord(String DerivativeWord) {
        this.DerivativeWord = DerivativeWord;
    }

    /**
     * Returns EnPhoneticSymbol; the E_ and U_ accessors are the only way in to the En and Us
     * fields.
     */
    public String getE_Phonetic_Symbol() {
        return EnPhoneticSymbol;
    }

    public void setE_Phonetic_Symbol(String EnPhoneticSymbol) {
        this.EnPhoneticSymbol = EnPhoneticSymbol;
    }

    public String getE_Audio_File() {
        return EnAudioFile;
    }

    public void setE_Audio_File(String EnAudioFile) {
        this.EnAudioFile = EnAudioFile;
    }

    public String getU_Phonetic_Symbol() {
        return UsPhoneticSymbol;
    }

    public void setU_Phonetic_Symbol(String UsPhoneticSymbol) {
        this.UsPhoneticSymbol = UsPhoneticSymbol;
    }

    public String getU_Audio_File() {
        return UsAudioFile;
    }

    public void setU_Audio_File(String UsAudioFile) {
        this.UsAudioFile = UsAudioFile;
    }

    /**
     * Adds an underscore that the field LvSpeak does not have; getLv_Write and getLv_Frequency
     * follow the same pattern.
     */
    public int getLv_Speak() {
        return LvSpeak;
    }

    public void setLv_Speak(int LvSpeak) {
        this.LvSpeak = LvSpeak;
    }

    public int getLv_Write() {
        return LvWrite;
    }

    public void setLv_Write(int LvWrite) {
        this.LvWrite = LvWrite;
    }

    public int getLv_Read() {
        return Lv_Read;
    }

    public void setLv_Read(int Lv_Read) {
        this.Lv_Read = Lv_Read;
    }

    public int getLv_Frequency() {
        return LvFrequency;
    }

    public void setLv_Frequency(int LvFrequency) {
        this.LvFrequency = LvFrequency;
    }

    public int getIsPoint() {
        return IsPoint;
    }

    public void setIsPoint(int IsPoint) {
        this.IsPoint = IsPoint;
    }

    public int getOutPoint() {
        return OutPoint;
    }

    public void setOutPoint(int OutPoint) {
        this.OutPoint = OutPoint;
    }

    /**
     * Lower-case "method" in the accessor name, while ParaphraseListBean and MatchWordListBean
     * expose the same kind of field as getUseMethod.
     */
    public String getUse_method() {
        return UseMethod;
    }

    public void setUse_method(String UseMethod) {
        this.UseMethod = UseMethod;
    }

    public String getAntonym() {
        return Antonym;
    }

    public void setAntonym(String Antonym) {
        this.Antonym = Antonym;
    }

    public String getSynonyms() {
        return Synonyms;
    }

    public void setSynonyms(String Synonyms) {
        this.Synonyms = Synonyms;
    }

    public String getFamilyWord() {
        return FamilyWord;
    }

    public void setFamilyWord(String FamilyWord) {
        this.FamilyWord = FamilyWord;
    }

    public int getRate() {
        return Rate;
    }

    public void setRate(int Rate) {
        this.Rate = Rate;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String Area) {
        this.Area = Area;
    }

    public int getBook() {
        return Book;
    }

    public void setBook(int Book) {
        this.Book = Book;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String BookName) {
        this.BookName = BookName;
    }

    public int getUnit() {
        return Unit;
    }

    public void setUnit(int Unit) {
        this.Unit = Unit;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setUnitName(String UnitName) {
        this.UnitName = UnitName;
    }

    /**
     * Returns ReplaceID; as with the other underscored accessors, the property name seen through
     * the getter is Replace_ID.
     */
    public int getReplace_ID() {
        return ReplaceID;
    }

    public void setReplace_ID(int ReplaceID) {
        this.ReplaceID = ReplaceID;
    }

    /**
     * getWord_Type and getTest_Flag likewise add underscores to WordType and TestFlag.
     */
    public int getWord_Type() {
        return WordType;
    }

    public void setWord_Type(int WordType) {
        this.WordType = WordType;
    }

    public int getTest_Flag() {
        return TestFlag;
    }

    public void setTest_Flag(int TestFlag) {
        this.TestFlag = TestFlag;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * record.
     */
    public List<ParaphraseListBean> getParaphraseList() {
        return ParaphraseList;
    }

    /**
     * Stores the given reference without copying, so later changes the caller makes to that list
     * show up here, and null is accepted.
     */
    public void setParaphraseList(List<ParaphraseListBean> ParaphraseList) {
        this.ParaphraseList = ParaphraseList;
    }

    public List<AttachListBean> getAttachList() {
        return AttachList;
    }

    public void setAttachList(List<AttachListBean> AttachList) {
        this.AttachList = AttachList;
    }

    /**
     * Accessor named Match_WordList for the field MatchWordList; ParaphraseListBean uses the same
     * pair of names.
     */
    public List<MatchWordListBean> getMatch_WordList() {
        return MatchWordList;
    }

    public void setMatch_WordList(List<MatchWordListBean> MatchWordList) {
        this.MatchWordList = MatchWordList;
    }

    public List<IndentificationListBean> getIndentificationList() {
        return this.IndentificationList;
    }

    public void setIndentificationList(List<IndentificationListBean> IndentificationList) {
        this.IndentificationList = IndentificationList;
    }

    /**
     * Returns the wildcard list as stored; a caller that needs typed elements must cast each one.
     */
    public List<?> getDerivativeList() {
        return DerivativeList;
    }

    public void setDerivativeList(List<?> DerivativeList) {
        this.DerivativeList = DerivativeList;
    }

    public List<NoteListBean> getNoteList() {
        return NoteList;
    }

    public void setNoteList(List<NoteListBean> NoteList) {
        this.NoteList = NoteList;
    }

    public List<ClassicExamListBean> getClassicExamList() {
        return ClassicExamList;
    }

    public void setClassicExamList(List<ClassicExamListBean> ClassicExamList) {
        this.ClassicExamList = ClassicExamList;
    }

    public List<CollegeExamListBean> getCollegeExamList() {
        return CollegeExamList;
    }

    public void setCollegeExamList(List<CollegeExamListBean> CollegeExamList) {
        this.CollegeExamList = CollegeExamList;
    }

    /**
     * The accessor spells "expand" with a lower-case e while the field is Word_ExpandList, so the
     * two names differ in case.
     */
    public List<?> getWord_expandList() {
        return Word_ExpandList;
    }

    public void setWord_expandList(List<?> Word_ExpandList) {
        this.Word_ExpandList = Word_ExpandList;
    }

    /**
     * A note that can hang off the word, a paraphrase or a usage; its int id fields carry the
     * links, and its examples are shared ExampleListBean leaves.
     */
    public static class NoteListBean {

        /**
         * The id fields here use underscores (Word_ID, Paraphrase_ID), whereas
         * IndentificationListBean uses WordID and ParaphraseID for the same kind of link, so code
         * copying ids between the two must map the names by hand.
         */
        private int ID;
        private String Notes;
        /**
         * Each link is an int defaulting to 0, so an unset link and a link to id 0 look the same
         * to this code.
         */
        private int Word_ID;
        private int Paraphrase_ID;
        private int Match_ID;
        private int Derivative_ID;
        private int Sentential_Match_ID;
        /**
         * Null until set, like every list in this file.
         */
        private List<ExampleListBean> ExampleList;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getNotes() {
            return Notes;
        }

        public void setNotes(String Notes) {
            this.Notes = Notes;
        }

        public int getWord_ID() {
            return Word_ID;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public int getParaphrase_ID() {
            return Paraphrase_ID;
        }

        public void setParaphrase_ID(int Paraphrase_ID) {
            this.Paraphrase_ID = Paraphrase_ID;
        }

        public int getMatch_ID() {
            return Match_ID;
        }

        public void setMatch_ID(int Match_ID) {
            this.Match_ID = Match_ID;
        }

        public int getDerivative_ID() {
            return Derivative_ID;
        }

        public void setDerivative_ID(int Derivative_ID) {
            this.Derivative_ID = Derivative_ID;
        }

        public int getSentential_Match_ID() {
            return Sentential_Match_ID;
        }

        public void setSentential_Match_ID(int Sentential_Match_ID) {
            this.Sentential_Match_ID = Sentential_Match_ID;
        }

        public List<ExampleListBean> getExampleList() {
            return ExampleList;
        }

        public void setExampleList(List<ExampleListBean> ExampleList) {
            this.ExampleList = ExampleList;
        }
    }

    /**
     * The leaf type of the tree: it has no list fields, and notes, usages, paraphrases, match
     * words and both identification levels all reuse it for their examples.
     */
    public static class ExampleListBean {

        private int ID;
        private String English;
        private String Chinese;
        /**
         * Stored as a plain string; nothing here checks that it occurs inside English or follows
         * any format.
         */
        private String HighLight;
        private String AudioFile;
        private String SourceArea;
        /**
         * Kept as a String, not an int, so sorting by it is textual unless a caller parses it.
         */
        private String SourceYear;
        private String Description;
        /**
         * Description and SpecialDescription are two independent strings; neither is derived from
         * the other.
         */
        private String SpecialDescription;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getEnglish() {
            return English;
        }

        public void setEnglish(String English) {
            this.English = English;
        }

        public String getChinese() {
            return Chinese;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public String getHighLight() {
            return HighLight;
        }

        public void setHighLight(String HighLight) {
            this.HighLight = HighLight;
        }

        public String getAudioFile() {
            return AudioFile;
        }

        public void setAudioFile(String AudioFile) {
            this.AudioFile = AudioFile;
        }

        public String getSourceArea() {
            return SourceArea;
        }

        public void setSourceArea(String SourceArea) {
            this.SourceArea = SourceArea;
        }

        public String getSourceYear() {
            return SourceYear;
        }

        public void setSourceYear(String SourceYear) {
            this.SourceYear = SourceYear;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public String getSpecialDescription() {
            return SpecialDescription;
        }

        public void setSpecialDescription(String SpecialDescription) {
            this.SpecialDescription = SpecialDescription;
        }
    }

    /**
     * A usage entry under a paraphrase; unlike most records here its ID is a String, so it cannot
     * be compared with the int ids directly.
     */
    public static class UsageListBean {
        private String ID;
        private String English;
        private String AudioFile;
        private String Description;
        private String UseMethod;
        /**
         * Holds notes, examples and identification groups, so a usage can itself be a branch of
         * the tree, not just a leaf.
         */
        private List<NoteListBean> NoteList;
        private List<ExampleListBean> ExampleList;
        private List<IndentificationListBean> IndentificationList;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getEnglish() {
            return English;
        }

        public void setEnglish(String English) {
            this.English = English;
        }

        public String getUseMethod() {
            return UseMethod;
        }

        public void setUseMethod(String UseMethod) {
            this.UseMethod = UseMethod;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public String getAudioFile() {
            return AudioFile;
        }

        public void setAudioFile(String AudioFile) {
            this.AudioFile = AudioFile;
        }

        /**
         * The accessors for the three lists add "BeanList" to the name, so the property names seen
         * through getters (ExampleListBeanList and so on) differ from the field names.
         */
        public List<ExampleListBean> getExampleListBeanList() {
            return ExampleList;
        }

        /**
         * The parameter is lower-case, so the this. qualifier is what selects the field; both
         * names would resolve anyway because Java names are case-sensitive.
         */
        public void setExampleListBeanList(List<ExampleListBean> exampleList) {
            this.ExampleList = exampleList;
        }

        public List<NoteListBean> getNoteListBeanList() {
            return NoteList;
        }

        public void setNoteListBeanList(List<NoteListBean> noteList) {
            this.NoteList = noteList;
        }

        public List<IndentificationListBean> getIndentificationListBeanList() {
            return IndentificationList;
        }

        public void setIndentificationListBeanList(List<IndentificationListBean> indentificationList) {
            this.IndentificationList = indentificationList;
        }
    }

    /**
     * An attachment described by three strings; none of the setters checks the form of the values
     * it stores.
     */
    public static class AttachmentListBean{

        private String Url;
        private String Tag;
        private String Content;

        public String getUrl() {
            return Url;
        }

        /**
         * Assigns without this. because the lower-case parameter url is a different name from the
         * field Url, so the bare Url on the left can only mean the field.
         */
        public void setUrl(String url) {
            Url = url;
        }

        public String getTag() {
            return Tag;
        }

        public void setTag(String tag) {
            Tag = tag;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

    }

    /**
     * One exam question tied to a word through Word_ID, with a fixed four-option layout.
     */
    public static class CollegeExamListBean {

        private int ID;
        private int Word_ID;
        /**
         * ExamType and QuestionType are stored as ints with no allowed set enforced here.
         */
        private int ExamType;
        private int QuestionType;
        private String Subject;
        /**
         * RightAnswer is a free string; nothing checks that it names one of ItemA to ItemD.
         */
        private String RightAnswer;
        /**
         * Exactly four option slots; a question with fewer options leaves the unused ones null.
         */
        private String ItemA;
        private String ItemB;
        private String ItemC;
        private String ItemD;
        private String SourceYear;
        private String SourceArea;
        /**
         * AnswerKey is kept apart from RightAnswer and is not derived from it.
         */
        private String AnswerKey;
        private String HighLight;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getWord_ID() {
            return Word_ID;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public int getExamType() {
            return ExamType;
        }

        public void setExamType(int ExamType) {
            this.ExamType = ExamType;
        }

        public int getQuestionType() {
            return QuestionType;
        }

        public void setQuestionType(int QuestionType) {
            this.QuestionType = QuestionType;
        }

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public void setRightAnswer(String RightAnswer) {
            this.RightAnswer = RightAnswer;
        }

        public String getItemA() {
            return ItemA;
        }

        public void setItemA(String ItemA) {
            this.ItemA = ItemA;
        }

        public String getItemB() {
            return ItemB;
        }

        public void setItemB(String ItemB) {
            this.ItemB = ItemB;
        }

        public String getItemC() {
            return ItemC;
        }

        public void setItemC(String ItemC) {
            this.ItemC = ItemC;
        }

        public String getItemD() {
            return ItemD;
        }

        public void setItemD(String ItemD) {
            this.ItemD = ItemD;
        }

        public String getSourceYear() {
            return SourceYear;
        }

        public void setSourceYear(String SourceYear) {
            this.SourceYear = SourceYear;
        }

        public String getSourceArea() {
            return SourceArea;
        }

        public void setSourceArea(String SourceArea) {
            this.SourceArea = SourceArea;
        }

        public String getAnswerKey() {
            return AnswerKey;
        }

        public void setAnswerKey(String AnswerKey) {
            this.AnswerKey = AnswerKey;
        }

        public String getHighLight() {
            return HighLight;
        }

        public void setHighLight(String HighLight) {
            this.HighLight = HighLight;
        }
    }

    /**
     * Has the same fields and accessors as CollegeExamListBean but is a distinct type, so an
     * instance of one is never an instance of the other and shared code must handle both types or
     * copy fields across.
     */
    public static class ClassicExamListBean {

        private int ID;
        private int Word_ID;
        private int ExamType;
        private int QuestionType;
        private String Subject;
        private String RightAnswer;
        private String ItemA;
        private String ItemB;
        private String ItemC;
        private String ItemD;
        private String SourceYear;
        private String SourceArea;
        private String AnswerKey;
        private String HighLight;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getWord_ID() {
            return Word_ID;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public int getExamType() {
            return ExamType;
        }

        public void setExamType(int ExamType) {
            this.ExamType = ExamType;
        }

        public int getQuestionType() {
            return QuestionType;
        }

        public void setQuestionType(int QuestionType) {
            this.QuestionType = QuestionType;
        }

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String Subject) {
            this.Subject = Subject;
        }

        public String getRightAnswer() {
            return RightAnswer;
        }

        public void setRightAnswer(String RightAnswer) {
            this.RightAnswer = RightAnswer;
        }

        public String getItemA() {
            return ItemA;
        }

        public void setItemA(String ItemA) {
            this.ItemA = ItemA;
        }

        public String getItemB() {
            return ItemB;
        }

        public void setItemB(String ItemB) {
            this.ItemB = ItemB;
        }

        public String getItemC() {
            return ItemC;
        }

        public void setItemC(String ItemC) {
            this.ItemC = ItemC;
        }

        public String getItemD() {
            return ItemD;
        }

        public void setItemD(String ItemD) {
            this.ItemD = ItemD;
        }

        public String getSourceYear() {
            return SourceYear;
        }

        public void setSourceYear(String SourceYear) {
            this.SourceYear = SourceYear;
        }

        public String getSourceArea() {
            return SourceArea;
        }

        public void setSourceArea(String SourceArea) {
            this.SourceArea = SourceArea;
        }

        public String getAnswerKey() {
            return AnswerKey;
        }

        public void setAnswerKey(String AnswerKey) {
            this.AnswerKey = AnswerKey;
        }

        public String getHighLight() {
            return HighLight;
        }

        public void setHighLight(String HighLight) {
            this.HighLight = HighLight;
        }
    }

    /**
     * Every field is a String, including ID and WordID, so numeric comparisons with the int ids
     * elsewhere need parsing first.
     */
    public static class AttachListBean {

        private String ID;
        private String WordID;
        private String Word;
        /**
         * AttachType and AttachPath are stored verbatim with no check on the type value or the
         * path format.
         */
        private String AttachType;
        private String AttachPath;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getWordID() {
            return WordID;
        }

        public void setWordID(String WordID) {
            this.WordID = WordID;
        }

        public String getWord() {
            return Word;
        }

        public void setWord(String Word) {
            this.Word = Word;
        }

        public String getAttachType() {
            return AttachType;
        }

        public void setAttachType(String AttachType) {
            this.AttachType = AttachType;
        }

        public String getAttachPath() {
            return AttachPath;
        }

        public void setAttachPath(String AttachPath) {
            this.AttachPath = AttachPath;
        }
    }

    /**
     * A group of words under one heading, linked by int ids to a word, paraphrase, match,
     * derivative or usage, with its own examples and a list of member words.
     */
    public static class IndentificationListBean {
        private int ID;
        private int WordID;
        private int ParaphraseID;
        private int MatchID;
        private int DerivativeID;
        /**
         * UsageID is an int here, while UsageListBean keeps its ID as a String, so linking the two
         * needs a conversion.
         */
        private int UsageID;
        /**
         * Words and Paraphrase are plain strings held alongside the structured member list;
         * nothing keeps them in step with IndentificationWordList.
         */
        private String Words;
        private String Paraphrase;
        private String Description;
        private List<ExampleListBean> ExampleList;
        /**
         * Null until set; each element repeats the link ids at its own level.
         */
        private List<IndentificationWordListBean> IndentificationWordList;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getWordID() {
            return WordID;
        }

        public void setWordID(int WordID) {
            this.WordID = WordID;
        }

        public int getParaphraseID() {
            return ParaphraseID;
        }

        public void setParaphraseID(int ParaphraseID) {
            this.ParaphraseID = ParaphraseID;
        }

        public int getMatchID() {
            return MatchID;
        }

        public void setMatchID(int MatchID) {
            this.MatchID = MatchID;
        }

        public int getDerivativeID() {
            return DerivativeID;
        }

        public void setDerivativeID(int DerivativeID) {
            this.DerivativeID = DerivativeID;
        }

        public int getUsageID() {
            return UsageID;
        }

        public void setUsageID(int UsageID) {
            this.UsageID = UsageID;
        }

        /**
         * Returns the stored list itself, so changes through it affect this group.
         */
        public List<IndentificationWordListBean> getIndentificationWordList() {
            return IndentificationWordList;
        }

        public void setIndentificationWordList(List<IndentificationWordListBean> IndentificationWordList) {
            this.IndentificationWordList = IndentificationWordList;
        }

        public String getWords() {
            return Words;
        }

        public void setWords(String Words) {
            this.Words = Words;
        }

        public String getParaphrase() {
            return Paraphrase;
        }

        public void setParaphrase(String Paraphrase) {
            this.Paraphrase = Paraphrase;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public List<ExampleListBean> getExampleList() {
            return ExampleList;
        }

        public void setExampleList(List<ExampleListBean> ExampleList) {
            this.ExampleList = ExampleList;
        }


        /**
         * Nested a second level deep, so outside code names it as
         * WordDetailJson.IndentificationListBean.IndentificationWordListBean; being static, it
         * needs no enclosing instance.
         */
        public static class IndentificationWordListBean {

            private int ID;
            /**
             * Holds the id of its parent group as an int; the parent object is not referenced, so
             * the link is kept only by value and can disagree with the group it is stored in.
             */
            private int IndentificationID;
            private int UsageID;
            private int DerivativeID;
            private int WordID;
            private int ParaphraseID;
            /**
             * MatchWordID, not MatchID as in the parent group, so the names differ when copying
             * ids down a level.
             */
            private int MatchWordID;
            private String IndentificationWord;
            private String Description;
            /**
             * Examples attached to this single word, separate from the group-level ExampleList.
             */
            private List<ExampleListBean> ExampleList;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public String getIndentificationWord() {
                return IndentificationWord;
            }

            public void setIndentificationWord(String IndentificationWord) {
                this.IndentificationWord = IndentificationWord;
            }

            public String getDescription() {
                return Description;
            }

            public void setDescription(String Description) {
                this.Description = Description;
            }

            public int getWordID() {
                return WordID;
            }

            public void setWordID(int WordID) {
                this.WordID = WordID;
            }

            public int getMatchWordID() {
                return MatchWordID;
            }

            public void setMatchWordID(int MatchWordID) {
                this.MatchWordID = MatchWordID;
            }

            public int getParaphraseID() {
                return ParaphraseID;
            }

            public void setParaphraseID(int ParaphraseID) {
                this.ParaphraseID = ParaphraseID;
            }

            public int getIndentificationID() {
                return IndentificationID;
            }

            public void setIndentificationID(int IndentificationID) {
                this.IndentificationID = IndentificationID;
            }

            public int getDerivativeID() {
                return DerivativeID;
            }

            public void setDerivativeID(int DerivativeID) {
                this.DerivativeID = DerivativeID;
            }

            public int getUsageID() {
                return UsageID;
            }

            public void setUsageID(int UsageID) {
                this.UsageID = UsageID;
            }

            /**
             * Returns the stored list itself; callers share it with this object.
             */
            public List<ExampleListBean> getExampleList() {
                return ExampleList;
            }

            public void setExampleList(List<ExampleListBean> ExampleList) {
                this.ExampleList = ExampleList;
            }
        }
    }

    /**
     * A collocation record under the word or a paraphrase; it can hold its own paraphrases, so the
     * ParaphraseListBean and MatchWordListBean types can nest inside each other.
     */
    public static class MatchWordListBean {
        /**
         * Declared ahead of the scalar fields; field order in the source has no effect on the
         * accessors.
         */
        private List<ExampleListBean> ExampleList;

        private int ID;
        private String Chinese;
        private String MatchWord;
        /**
         * A free string, exposed as getUseMethod rather than the root's getUse_method.
         */
        private String UseMethod;
        /**
         * Word_ID, Derivative_ID and Paraphrase_ID are int links that default to 0 when unset.
         */
        private int Word_ID;
        private int Derivative_ID;
        private int Paraphrase_ID;
        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getChinese() {
            return Chinese;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public String getMatchWord() {
            return MatchWord;
        }

        public void setMatchWord(String MatchWord) {
            this.MatchWord = MatchWord;
        }

        public String getUseMethod() {
            return UseMethod;
        }

        public void setUseMethod(String UseMethod) {
            this.UseMethod = UseMethod;
        }


        public int getWord_ID() {
            return Word_ID;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public int getDerivative_ID() {
            return Derivative_ID;
        }

        public void setDerivative_ID(int Derivative_ID) {
            this.Derivative_ID = Derivative_ID;
        }

        public int getParaphrase_ID() {
            return Paraphrase_ID;
        }

        public void setParaphrase_ID(int Paraphrase_ID) {
            this.Paraphrase_ID = Paraphrase_ID;
        }

        /**
         * Returns paraphrases nested under this match word; each of those can again hold match
         * words, so recursive code walking the tree should expect this cycle in the types.
         */
        public List<ParaphraseListBean> getParaphraseList() {
            return ParaphraseList;
        }

        public void setParaphraseList(List<ParaphraseListBean> ParaphraseList) {
            this.ParaphraseList = ParaphraseList;
        }

        /**
         * Declared after the methods that use it, which Java allows for fields; it is still null
         * until set.
         */
        private List<ParaphraseListBean> ParaphraseList;

        public List<ExampleListBean> getExampleList() {
            return ExampleList;
        }

        /**
         * Takes a lower-case parameter, so the this. qualifier is what picks out the field.
         */
        public void setExampleList(List<ExampleListBean> exampleList) {
            this.ExampleList = exampleList;
        }
    }

    /**
     * One meaning of the word: scalar descriptions plus lists of examples, notes, match words,
     * identification groups and usages, making it the widest branch of the tree.
     */
    public static class ParaphraseListBean {

        private int ID;
        private int Word_ID;
        private int Match_ID;
        private int Derivative_ID;
        /**
         * TranslateFrequency is an int and frequency_name a separate String; neither is computed
         * from the other here.
         */
        private int TranslateFrequency;
        /**
         * Lower-case field name, exposed as getFrequency_name, so its property name keeps the
         * lower-case f.
         */
        private String frequency_name;
        /**
         * This field is named Part_Of_Speech, while the root's field is PartOfSpeech even though
         * both have getPart_Of_Speech accessors.
         */
        private String Part_Of_Speech;
        private String UseMethod;
        private String Chinese;
        /**
         * Enlish and English are two separate fields, each with its own accessor pair; a value set
         * through one is not visible through the other.
         */
        private String Enlish;
        private String English;
        private String Antonym;
        private String Synonyms;
        private String Description;
        private List<ExampleListBean> ExampleList;
        private List<NoteListBean> NoteList;
        private List<MatchWordListBean> MatchWordList;
        private List<IndentificationListBean> IndentificationList;
        /**
         * Usages exist only at this level; the root record has no usage list of its own.
         */
        private List<UsageListBean> UsageList;


        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getWord_ID() {
            return Word_ID;
        }

        public void setWord_ID(int Word_ID) {
            this.Word_ID = Word_ID;
        }

        public int getMatch_ID() {
            return Match_ID;
        }

        public void setMatch_ID(int Match_ID) {
            this.Match_ID = Match_ID;
        }

        public int getDerivative_ID() {
            return Derivative_ID;
        }

        public void setDerivative_ID(int Derivative_ID) {
            this.Derivative_ID = Derivative_ID;
        }

        public int getTranslateFrequency() {
            return TranslateFrequency;
        }

        public void setTranslateFrequency(int TranslateFrequency) {
            this.TranslateFrequency = TranslateFrequency;
        }

        public String getFrequency_name() {
            return frequency_name;
        }

        public void setFrequency_name(String frequency_name) {
            this.frequency_name = frequency_name;
        }

        public String getPart_Of_Speech() {
            return Part_Of_Speech;
        }

        public void setPart_Of_Speech(String Part_Of_Speech) {
            this.Part_Of_Speech = Part_Of_Speech;
        }

        public String getUseMethod() {
            return UseMethod;
        }

        public void setUseMethod(String UseMethod) {
            this.UseMethod = UseMethod;
        }

        public String getChinese() {
            return Chinese;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        /**
         * Reads only the Enlish field.
         */
        public String getEnlish() {
            return Enlish;
        }

        public void setEnlish(String Enlish) {
            this.Enlish = Enlish;
        }

        /**
         * Reads only the English field.
         */
        public String getEnglish() {
            return English;
        }

        public void setEnglish(String English) {
            this.English = English;
        }

        public String getAntonym() {
            return Antonym;
        }

        public void setAntonym(String Antonym) {
            this.Antonym = Antonym;
        }

        public String getSynonyms() {
            return Synonyms;
        }

        public void setSynonyms(String Synonyms) {
            this.Synonyms = Synonyms;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public List<ExampleListBean> getExampleList() {
            return ExampleList;
        }

        public void setExampleList(List<ExampleListBean> ExampleList) {
            this.ExampleList = ExampleList;
        }

        public List<NoteListBean> getNoteList() {
            return NoteList;
        }

        public void setNoteList(List<NoteListBean> NoteList) {
            this.NoteList = NoteList;
        }

        /**
         * Uses the same Match_WordList accessor names as the root for the field MatchWordList.
         */
        public List<MatchWordListBean> getMatch_WordList() {
            return MatchWordList;
        }

        public void setMatch_WordList(List<MatchWordListBean> MatchWordList) {
            this.MatchWordList = MatchWordList;
        }

        /**
         * Returns the stored list of usages, null until setUsageList is called.
         */
        public List<UsageListBean> getUsageList() {
            return UsageList;
        }

        public void setUsageList(List<UsageListBean> usageList) {
            this.UsageList = usageList;
        }

        /**
         * Reads IndentificationList under a different name, so code that binds by accessor sees a
         * DiscriminateList property, not an IndentificationList one.
         */
        public List<IndentificationListBean> getDiscriminateList() {
            return IndentificationList;
        }

        /**
         * Writes the IndentificationList field; getDiscriminateList and setDiscriminateList are
         * the only accessors this class has for it.
         */
        public void setDiscriminateList(List<IndentificationListBean> DiscriminateList) {
            this.IndentificationList = DiscriminateList;
        }

    }
}
