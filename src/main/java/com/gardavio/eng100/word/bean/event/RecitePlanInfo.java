/*
 * Holds one recite-plan entry with the same fields and accessor pairs as PlanListInfo: ids,
 * category and type codes, plan and parent names, day and count figures, int flags and string
 * dates. The class only stores values. It derives nothing, and it does not check the ranges
 * described beside the fields, such as Type 0 to 3 or EveryNum -1 for all words. Callers own every
 * value and must keep related figures such as FinishDay and DayNum consistent themselves.
 */
package com.gardavio.eng100.word.bean.event;

/**
 * 
 * @description 背诵计划列表
 */
public class RecitePlanInfo {
	private String ID;//ID;队列ID
	private String UCode;//String(36),用户唯一标识
	private int Cate;//int，所属分类ID
	private int Type;//int,计划类型：0自主，1推荐，2班级，3中小班
	private String PlanName;//String，计划名称
	private String ParentName;//String，类型名
	private int ResourceID;//int,计划资源
	/**
	 * DayNum and EveryNum are stored separately, and nothing multiplies them or compares the
	 * result with WordCount.
	 */
	private int DayNum;//int,天数
	private int EveryNum;//int,每天数量-1全部
	private int FinishDay;//int,完成天数
	private int RemainNum;//int,剩余数量
	private int WordCount;//int,单词量
	private int IsTop;//int,置顶，是1
	private String CreateDate;//string,创建日期
	private String ModifyDate;//String,修改日期
	/**
	 * Completion is stored as an int, so any value is accepted, and nothing here maps it to a
	 * boolean.
	 */
	private int IsFinish;//int,完成
	private int Version;//每个end只能加1
	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getUCode() {
		return UCode;
	}
	public void setUCode(String UCode) {
		this.UCode = UCode;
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
	public String getPlanName() {
		return PlanName;
	}
	public void setPlanName(String PlanName) {
		this.PlanName = PlanName;
	}
	public String getParentName() {
		return ParentName;
	}
	public void setParentName(String ParentName) {
		this.ParentName = ParentName;
	}
	public int getResourceID() {
		return ResourceID;
	}
	public void setResourceID(int ResourceID) {
		this.ResourceID = ResourceID;
	}
	public int getDayNum() {
		return DayNum;
	}
	public void setDayNum(int DayNum) {
		this.DayNum = DayNum;
	}
	public int getEveryNum() {
		return EveryNum;
	}
	public void setEveryNum(int EveryNum) {
		this.EveryNum = EveryNum;
	}
	public int getFinishDay() {
		return FinishDay;
	}
	public void setFinishDay(int FinishDay) {
		this.FinishDay = FinishDay;
	}
	public int getRemainNum() {
		return RemainNum;
	}
	public void setRemainNum(int RemainNum) {
		this.RemainNum = RemainNum;
	}
	public int getWordCount() {
		return WordCount;
	}
	public void setWordCount(int WordCount) {
		this.WordCount = WordCount;
	}
	public int getIsTop() {
		return IsTop;
	}
	public void setIsTop(int IsTop) {
		this.IsTop = IsTop;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String CreateDate) {
		this.CreateDate = CreateDate;
	}
	public String getModifyDate() {
		return ModifyDate;
	}
	public void setModifyDate(String ModifyDate) {
		this.ModifyDate = ModifyDate;
	}
	public int getIsFinish() {
		return IsFinish;
	}
	public void setIsFinish(int IsFinish) {
		this.IsFinish = IsFinish;
	}
	public int getVersion() {
		return Version;
	}
	/**
	 * Any value is accepted, including one that goes backwards, so the rule in the field's comment
	 * depends on callers.
	 */
	public void setVersion(int Version) {
		this.Version = Version;
	}
	
}
