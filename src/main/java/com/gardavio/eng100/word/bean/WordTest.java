/*
 * Holds one word test question together with the user's result: subject, answer, four option
 * strings, the user's answer, a correctness flag, the spelling and the phonetic and audio data for
 * two accents. It implements Parcelable so an instance can be passed between Android components.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The two sequences must stay aligned field for
 * field, or values land in the wrong fields or reading fails.
 */
package com.gardavio.eng100.word.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @description 测试单词实体类
 */
public class WordTest implements Parcelable {

	private int ID;
	private int WordID;
	private String Subject;
	private String Answer;
	private boolean isCorrect = false;//是否回答正确
	private int Questions;
	private String AnswerA;
	private String AnswerB;
	private String AnswerC;
	private String AnswerD;
	private String HighLight;
	private String SpellWord;
	private String UserAnswer;
	private String Word;
	private String Chinese;
	private String Part_Of_Speech;
	private String En_Phonetic_Symbol;
	private String En_Audio_File;
	private String Usa_Phonetic_Symbol;
	private String Usa_Audio_File;
	private String partID;
	
	/**
	 * Empty constructor for building an instance through the setters; isCorrect starts false from
	 * its initializer, and every other field keeps its 0 or null default.
	 */
	public WordTest(){
		
	}
	
	/**
	 * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them, from
	 * ID through partID. It is protected, so outside code creates instances from a Parcel through
	 * CREATOR.
	 */
	protected WordTest(Parcel in) {
		ID = in.readInt();
		WordID = in.readInt();
		Subject = in.readString();
		Answer = in.readString();
		// The flag travels as a single byte, so a nonzero byte gives true and 0 gives false.
		isCorrect = in.readByte() != 0;
		Questions = in.readInt();
		AnswerA = in.readString();
		AnswerB = in.readString();
		AnswerC = in.readString();
		AnswerD = in.readString();
		HighLight = in.readString();
		SpellWord = in.readString();
		UserAnswer = in.readString();
		Word = in.readString();
		Chinese = in.readString();
		Part_Of_Speech = in.readString();
		En_Phonetic_Symbol = in.readString();
		En_Audio_File = in.readString();
		Usa_Phonetic_Symbol = in.readString();
		Usa_Audio_File = in.readString();
		partID = in.readString();
	}

	

	public String getPartID() {
		return partID;
	}
	public void setPartID(String partID) {
		this.partID = partID;
	}
	public boolean isCorrect() {
		return isCorrect;
	}
	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}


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

	public String getPart_Of_Speech() {
		return Part_Of_Speech;
	}

	public void setPart_Of_Speech(String Part_Of_Speech) {
		this.Part_Of_Speech = Part_Of_Speech;
	}

	public String getEn_Phonetic_Symbol() {
		return En_Phonetic_Symbol;
	}

	public void setEn_Phonetic_Symbol(String En_Phonetic_Symbol) {
		this.En_Phonetic_Symbol = En_Phonetic_Symbol;
	}

	public String getEn_Audio_File() {
		return En_Audio_File;
	}

	public void setEn_Audio_File(String En_Audio_File) {
		this.En_Audio_File = En_Audio_File;
	}

	public String getUsa_Phonetic_Symbol() {
		return Usa_Phonetic_Symbol;
	}

	public void setUsa_Phonetic_Symbol(String Usa_Phonetic_Symbol) {
		this.Usa_Phonetic_Symbol = Usa_Phonetic_Symbol;
	}

	public String getUsa_Audio_File() {
		return Usa_Audio_File;
	}

	public void setUsa_Audio_File(String Usa_Audio_File) {
		this.Usa_Audio_File = Usa_Audio_File;
	}

	public String getWord() {
		return Word;
	}

	public void setWord(String Word) {
		this.Word = Word;
	}
	
	public String getUserAnswer() {
		return UserAnswer;
	}

	public void setUserAnswer(String UserAnswer) {
		this.UserAnswer = UserAnswer;
	}

	public int getWordID() {
		return WordID;
	}

	public void setWordID(int WordID) {
		this.WordID = WordID;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String Subject) {
		this.Subject = Subject;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String Answer) {
		this.Answer = Answer;
	}

	public int getQuestions() {
		return Questions;
	}

	public void setQuestions(int Questions) {
		this.Questions = Questions;
	}

	public String getAnswerA() {
		return AnswerA;
	}

	public void setAnswerA(String AnswerA) {
		this.AnswerA = AnswerA;
	}

	public String getAnswerB() {
		return AnswerB;
	}

	public void setAnswerB(String AnswerB) {
		this.AnswerB = AnswerB;
	}

	public String getAnswerC() {
		return AnswerC;
	}

	public void setAnswerC(String AnswerC) {
		this.AnswerC = AnswerC;
	}

	public String getAnswerD() {
		return AnswerD;
	}

	public void setAnswerD(String AnswerD) {
		this.AnswerD = AnswerD;
	}

	public String getHighLight() {
		return HighLight;
	}

	public void setHighLight(String HighLight) {
		this.HighLight = HighLight;
	}

	public String getSpellWord() {
		return SpellWord;
	}

	public void setSpellWord(String SpellWord) {
		this.SpellWord = SpellWord;
	}
	
	/**
	 * Returns 0 because no field holds a file descriptor, so there are no special contents to
	 * flag.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes all 21 fields as ints, strings and one byte, and ignores flags. A new field must be
	 * added here and in the Parcel constructor at the same position; otherwise every later read
	 * shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeInt(WordID);
		dest.writeString(Subject);
		dest.writeString(Answer);
		// Encodes the flag as 1 or 0 to match the readByte() != 0 test in the Parcel constructor.
		dest.writeByte((byte) (isCorrect ? 1 : 0));
		dest.writeInt(Questions);
		dest.writeString(AnswerA);
		dest.writeString(AnswerB);
		dest.writeString(AnswerC);
		dest.writeString(AnswerD);
		dest.writeString(HighLight);
		dest.writeString(SpellWord);
		dest.writeString(UserAnswer);
		dest.writeString(Word);
		dest.writeString(Chinese);
		dest.writeString(Part_Of_Speech);
		dest.writeString(En_Phonetic_Symbol);
		dest.writeString(En_Audio_File);
		dest.writeString(Usa_Phonetic_Symbol);
		dest.writeString(Usa_Audio_File);
		dest.writeString(partID);
	}

	/**
	 * The Parcelable contract requires a public static CREATOR, which the Android framework finds
	 * by name when unmarshalling, so no code in this class needs to reference it.
	 */
	@SuppressWarnings("unused")
	public static final Creator<WordTest> CREATOR = new Creator<WordTest>() {
		@Override
		public WordTest createFromParcel(Parcel in) {
			return new WordTest(in);
		}

		@Override
		public WordTest[] newArray(int size) {
			return new WordTest[size];
		}
	};
	
}
