/*
 * Holds one vocabulary entry as a mutable bean with no logic of its own: the spelling, part of
 * speech, Chinese meaning, UK and US phonetic symbols and audio file names, a version path, and
 * integer levels, scores, flags and a replacement ID. Each getter returns its field unchanged and
 * each setter overwrites it without checks, so null strings and any int value pass straight
 * through. Two accessor pairs, getID/setID and getId/setId, read and write the same ID field.
 */
package com.gardavio.eng100.word.bean;

/**
 * 单词信息
 */
public class Word
{
	//单词ID
	private int ID;
	//单词(如：ability)
	private String Word;
	//英文词性(如：n)
	private String Part_Of_Speech;
	//单词附件
	private String Attachment;
	//中文释义(如：能力，才能)
	private String Chinese;
	//英音音标
	private String En_Phonetic_Symbol;
	//美音音标
	private String Usa_Phonetic_Symbol;
	//英音音频(如：o003000294.mp3)
	private String En_Audio_File;
	//美音音频(如：o003000294.mp3)
	private String Usa_Audio_File;
	//版本(如：07 >> 03 >> 01)
	private String Version;





	//单词释义来源
	private String SourceSimple;
	/**
	 * These level ints have no enforced range, and any level never set reads as 0, the Java
	 * default for an int field.
	 */
	private int LV_Speak;
	private int LV_Write;
	private int LV_Read;
	private int LV_frequency;
	/**
	 * Point and OutPoint are separate plain ints, so setting one never changes the other.
	 */
	private int Point;
	private int OutPoint;

	//单词类型
	private int Word_type;
	//是否是万和词库的词
	private  int Gardavio_flag;
	//被替换掉的单词的ID
	private int Replace_ID;
	/**
	 * Like the other int fields, Test_flag and Rate read as 0 until a setter assigns them.
	 */
	private  int Test_flag;
	private  int Rate;


	//非原型单词
	private String InflectionalWord;


	/**
	 * Returns the same ID field as getId, so a value stored through either setter is seen by both
	 * getters.
	 */
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getSourceSimple() {
		return SourceSimple;
	}

	public void setSourceSimple(String sourceSimple) {
		SourceSimple = sourceSimple;
	}

	public int getLV_Speak() {
		return LV_Speak;
	}

	public int getLV_Write() {
		return LV_Write;
	}

	public int getLV_Read() {
		return LV_Read;
	}

	public int getLV_frequency() {
		return LV_frequency;
	}

	public int getPoint() {
		return Point;
	}

	public int getOutPoint() {
		return OutPoint;
	}

	public int getWord_type() {
		return Word_type;
	}

	public int getGardavio_flag() {
		return Gardavio_flag;
	}

	public int getTest_flag() {
		return Test_flag;
	}

	public int getRate() {
		return Rate;
	}

	public void setLV_Speak(int lV_Speak) {
		LV_Speak = lV_Speak;
	}

	public void setLV_Write(int lV_Write) {
		LV_Write = lV_Write;
	}

	public void setLV_Read(int lV_Read) {
		LV_Read = lV_Read;
	}

	public void setLV_frequency(int lV_frequency) {
		LV_frequency = lV_frequency;
	}

	public void setPoint(int point) {
		Point = point;
	}

	public void setOutPoint(int outPoint) {
		OutPoint = outPoint;
	}



	public void setWord_type(int word_type) {
		Word_type = word_type;
	}

	public void setGardavio_flag(int gardavio_flag) {
		Gardavio_flag = gardavio_flag;
	}

	/**
	 * Reads 0 when no replaced word was ever recorded, because the field is never initialised.
	 */
	public int getReplace_ID() {
		return Replace_ID;
	}

	public void setReplace_ID(int replace_ID) {
		Replace_ID = replace_ID;
	}

	public void setTest_flag(int test_flag) {
		Test_flag = test_flag;
	}

	public void setRate(int rate) {
		Rate = rate;
	}

	public String getInflectionalWord() {
		return InflectionalWord;
	}

	public void setInflectionalWord(String inflectionalWord) {
		InflectionalWord = inflectionalWord;
	}

	/**
	 * Duplicate of getID over the same ID field; callers may use either name.
	 */
	public int getId()
	{
		return ID;
	}

	public void setId(int id)
	{
		ID = id;
	}
	
	public String getWord()
	{
		return Word;
	}
	
	public void setWord(String word)
	{
		Word = word;
	}
	
	public String getPart_Of_Speech()
	{
		return Part_Of_Speech;
	}
	
	public void setPart_Of_Speech(String part_Of_Speech)
	{
		Part_Of_Speech = part_Of_Speech;
	}

	public String getAttachment() {
		return Attachment;
	}

	public void setAttachment(String attachment) {
		Attachment = attachment;
	}

	public String getChinese()
	{
		return Chinese;
	}
	
	/**
	 * The parameter named translate is stored into the Chinese field, so getChinese returns
	 * exactly what was passed here.
	 */
	public void setChinese(String translate)
	{
		this.Chinese = translate;
	}
	
	public String getEn_Phonetic_Symbol()
	{
		return En_Phonetic_Symbol;
	}
	
	public void setEn_Phonetic_Symbol(String en_Phonetic_Symbol)
	{
		En_Phonetic_Symbol = en_Phonetic_Symbol;
	}
	
	public String getEn_Audio_File()
	{
		return En_Audio_File;
	}
	
	public void setEn_Audio_File(String en_Audio_File)
	{
		En_Audio_File = en_Audio_File;
	}
	
	public String getUsa_Phonetic_Symbol()
	{
		return Usa_Phonetic_Symbol;
	}
	
	/**
	 * The us_ parameter fills the Usa_Phonetic_Symbol field read back by getUsa_Phonetic_Symbol.
	 */
	public void setUsa_Phonetic_Symbol(String us_Phonetic_Symbol)
	{
		Usa_Phonetic_Symbol = us_Phonetic_Symbol;
	}
	
	public String getUsa_Audio_File()
	{
		return Usa_Audio_File;
	}
	
	public void setUsa_Audio_File(String us_Audio_File)
	{
		this.Usa_Audio_File = us_Audio_File;
	}

	/**
	 * Returns the version string as stored, for example "07 >> 03 >> 01", without splitting or
	 * parsing its parts.
	 */
	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}
}
