/*
 * Plain holder for a ranking result: one UserDataBean for the current user plus a list of
 * RankDataBean rows, each holding identity, school, picture, mark, time and order fields. Every
 * value, numeric-looking ones included, is kept as a String and passed through unchanged, so any
 * parsing or sorting happens in callers. Nothing is validated, and fields stay null until set.
 */
package com.gardavio.eng100.game.bean;

import java.util.List;

public class GameRank {

  private UserDataBean UserData;
  /**
   * Stored and returned by reference, so changes a caller makes to this list are visible through
   * getRankData. It is null until set.
   */
  private List<RankDataBean> RankData;

  public UserDataBean getUserData() {
    return UserData;
  }

  /**
   * The parameter shadows the field, so the this. qualifier is what makes the assignment reach the
   * field. Without it the parameter would be assigned to itself.
   */
  public void setUserData(UserDataBean UserData) {
    this.UserData = UserData;
  }

  public List<RankDataBean> getRankData() {
    return RankData;
  }

  public void setRankData(List<RankDataBean> RankData) {
    this.RankData = RankData;
  }

  /**
   * The current user's own entry. Unlike RankDataBean it also carries IsAnswered, which is kept as
   * a raw String with no fixed set of values enforced here.
   */
  public static class UserDataBean {

    private String IsAnswered;
    private String UserCode;
    private String SchoolName;
    private String RealName;
    private String HeadPic;
    private String StageMark;
    private String SortNum;
    private String StageTime;

    public String getIsAnswered() {
      return IsAnswered;
    }

    public void setIsAnswered(String isAnswered) {
      IsAnswered = isAnswered;
    }

    public String getUserCode() {
      return UserCode;
    }

    public void setUserCode(String UserCode) {
      this.UserCode = UserCode;
    }

    public String getSchoolName() {
      return SchoolName;
    }

    public void setSchoolName(String SchoolName) {
      this.SchoolName = SchoolName;
    }

    public String getRealName() {
      return RealName;
    }

    public void setRealName(String RealName) {
      this.RealName = RealName;
    }

    public String getHeadPic() {
      return HeadPic;
    }

    public void setHeadPic(String HeadPic) {
      this.HeadPic = HeadPic;
    }

    public String getStageMark() {
      return StageMark;
    }

    public void setStageMark(String stageMark) {
      StageMark = stageMark;
    }

    public String getStageTime() {
      return StageTime;
    }

    public void setStageTime(String stageTime) {
      StageTime = stageTime;
    }

    public String getSortNum() {
      return SortNum;
    }

    public void setSortNum(String SortNum) {
      this.SortNum = SortNum;
    }
  }

  /**
   * One row of the ranking list. SortNum is a String, so ordering by it as text puts "10" before
   * "9" unless a caller parses it first.
   */
  public static class RankDataBean {

    private String SortNum;
    private String UserCode;
    private String SchoolName;
    private String RealName;
    private String HeadPic;
    private String StageTime;
    private String StageMark;

    public String getUserCode() {
      return UserCode;
    }

    public void setUserCode(String UserCode) {
      this.UserCode = UserCode;
    }

    public String getSchoolName() {
      return SchoolName;
    }

    public void setSchoolName(String SchoolName) {
      this.SchoolName = SchoolName;
    }

    public String getRealName() {
      return RealName;
    }

    public void setRealName(String RealName) {
      this.RealName = RealName;
    }

    public String getHeadPic() {
      return HeadPic;
    }

    public void setHeadPic(String HeadPic) {
      this.HeadPic = HeadPic;
    }

    public String getStageMark() {
      return StageMark;
    }

    public void setStageMark(String stageMark) {
      StageMark = stageMark;
    }

    public String getStageTime() {
      return StageTime;
    }

    public void setStageTime(String stageTime) {
      StageTime = stageTime;
    }

    public String getSortNum() {
      return SortNum;
    }

    public void setSortNum(String SortNum) {
      this.SortNum = SortNum;
    }
  }
}
