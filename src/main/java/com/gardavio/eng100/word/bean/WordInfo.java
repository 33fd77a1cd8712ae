/*
 * Holds one word record as plain mutable state: three integer ids besides ID, the word text, its
 * part of speech and an Lv_Frequency string. Each value is read and written through a matching
 * getter and setter with no checks, so unset ints stay 0 and unset strings stay null.
 */
package com.gardavio.eng100.word.bean;

public class WordInfo {
	private int ID;
	private int WordID;
	private int UnitID;
	private int BookID;
	private String Word;
	private String Part_Of_Speech;
	private String Lv_Frequency;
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
	public int getUnitID() {
		return UnitID;
	}
	public void setUnitID(int UnitID) {
		this.UnitID = UnitID;
	}
	public int getBookID() {
		return BookID;
	}
	public void setBookID(int BookID) {
		this.BookID = BookID;
	}
	public String getWord() {
		return Word;
	}
	public void setWord(String Word) {
		this.Word = Word;
	}
	public String getPart_Of_Speech() {
		return Part_Of_Speech;
	}
	public void setPart_Of_Speech(String Part_Of_Speech) {
		this.Part_Of_Speech = Part_Of_Speech;
	}
	public String getLv_Frequency() {
		return Lv_Frequency;
	}
	public void setLv_Frequency(String Lv_Frequency) {
		this.Lv_Frequency = Lv_Frequency;
	}
	
}
