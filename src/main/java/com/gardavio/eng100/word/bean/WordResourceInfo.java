/*
 * Holds a resource entry: integer ID, Cate and ParentID, a name and a parent name, a word count
 * and an isPerform flag. All are exposed through unchecked getters and setters, and they keep the
 * defaults 0, null and false until set.
 */
package com.gardavio.eng100.word.bean;

public class WordResourceInfo {
	private int ID;
	private int Cate;
	private int ParentID;
	private String name;
	private String ParentName;
	private int WordCount;
	private boolean isPerform;
	public int getParentID() {
		return ParentID;
	}
	public void setParentID(int ParentID) {
		this.ParentID = ParentID;
	}
	public int getID() {
		return ID;
	}
	public void setID(int ID) {
		this.ID = ID;
	}
	public int getCate() {
		return Cate;
	}
	public void setCate(int Cate) {
		this.Cate = Cate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParentName() {
		return ParentName;
	}
	public void setParentName(String ParentName) {
		this.ParentName = ParentName;
	}
	public int getWordCount() {
		return WordCount;
	}
	public void setWordCount(int WordCount) {
		this.WordCount = WordCount;
	}
	/**
	 * The boolean follows the isX/setX bean pattern, so the flag is read with isPerform() and
	 * written with setPerform(), not getIsPerform().
	 */
	public boolean isPerform() {
		return isPerform;
	}
	public void setPerform(boolean isPerform) {
		this.isPerform = isPerform;
	}
	
	
}
