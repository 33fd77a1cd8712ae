/*
 * Progress record for one stage, whose JSON form is read by StageInfoDeserializer through the
 * class-level JsonAdapter. Numeric fields default to 0, and setAnswerInfo normalises the answer
 * text.
 */
package com.gardavio.eng100.game.bean;

import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;

/**
 * With nullSafe set, Gson turns a JSON null into a null StageInfo before the deserializer runs.
 */
@JsonAdapter(value = StageInfoDeserializer.class, nullSafe = true)
public class StageInfo {

  private int StageNum;
  private String AnswerInfo;
  private int Mark;
  private int Level;
  private int Status;
  private long StageTime;

  public int getStageNum() {
    return StageNum;
  }

  public void setStageNum(int StageNum) {
    this.StageNum = StageNum;
  }

  public String getAnswerInfo() {
    return AnswerInfo;
  }

  /**
   * Null, empty and the literal text "null" all become "", so after this call the field is never
   * null. For example, "null" becomes "" while "abc" stays "abc".
   */
  public void setAnswerInfo(String value) {
    AnswerInfo = (TextUtils.isEmpty(value) || "null".equals(value)) ? "" : value;
  }

  public int getMark() {
    return Mark;
  }

  public void setMark(int Mark) {
    this.Mark = Mark;
  }

  public int getLevel() {
    return Level;
  }

  public void setLevel(int Level) {
    this.Level = Level;
  }

  public int getStatus() {
    return Status;
  }

  public void setStatus(int Status) {
    this.Status = Status;
  }

  public long getStageTime() {
    return StageTime;
  }

  public void setStageTime(long StageTime) {
    this.StageTime = StageTime;
  }
}
