/*
 * Carries a chosen study plan between screens: plan ID, parent id and name, word count, Cate,
 * Type, resource id and a display name. Every field is mutable through plain accessors, with no
 * validation and no defaults beyond 0 and null.
 */
package com.gardavio.eng100.word.bean.event;

/**
 * 
 * @description 学习计划班级、班级中小班传递对象
 */
public class EventBusStudyPlanInfo {
	private String PlanID;
	private int ParentID;
	private String ParentName;
	private int WordCount;
	private int Cate;
	/**
	 * Type is a bare int, and nothing in this class limits its range or gives its values a
	 * meaning.
	 */
	private int Type;
	private int ResourceID;
	private String name;//单元/年级名/活动名/单词名
	public int getResourceID() {
		return ResourceID;
	}
	public void setResourceID(int ResourceID) {
		this.ResourceID = ResourceID;
	}
	public int getParentID() {
		return ParentID;
	}
	public void setParentID(int ParentID) {
		this.ParentID = ParentID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPlanID() {
		return PlanID;
	}
	public void setPlanID(String PlanID) {
		this.PlanID = PlanID;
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
	public int getCate() {
		return Cate;
	}
	public void setCate(int Cate) {
		this.Cate = Cate;
	}
	public int getType() {
		return Type;
	}
	public void setType(int Type) {
		this.Type = Type;
	}
	
}
