/*
 * Question data for one topic that Android can pass between components as a Parcelable. It holds
 * topic-level text, paths and audio references, plus a list of QuestionListBean entries, each with
 * three options, the right answer, a description and the user's answer. writeToParcel writes
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. The
 * nested list is flattened by writeTypedList and rebuilt with QuestionListBean.CREATOR, so both
 * classes' parcel layouts must stay in step whenever a field is added, removed or reordered.
 */
package com.gardavio.eng100.game.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameTestBean implements Parcelable {

  private String TopicCode;
  private String QCode;
  private String Section;
  private String TopicText;
  private String TopicTextPath;
  private String TopicAudio;
  private String TitleText;
  private String TitleTextPath;
  private String TitleAudio;
  private String SortNum;
  /**
   * Stored and returned by reference. Null survives parceling, since writeTypedList records a null
   * list and createTypedArrayList turns it back into null.
   */
  private List<QuestionListBean> QuestionList;

  public String getTopicCode() {
    return TopicCode;
  }

  public void setTopicCode(String TopicCode) {
    this.TopicCode = TopicCode;
  }

  public String getQCode() {
    return QCode;
  }

  public void setQCode(String QCode) {
    this.QCode = QCode;
  }

  public String getSection() {
    return Section;
  }

  public void setSection(String Section) {
    this.Section = Section;
  }

  public String getTopicText() {
    return TopicText;
  }

  public void setTopicText(String TopicText) {
    this.TopicText = TopicText;
  }

  public String getTopicTextPath() {
    return TopicTextPath;
  }

  public void setTopicTextPath(String TopicTextPath) {
    this.TopicTextPath = TopicTextPath;
  }

  public String getTopicAudio() {
    return TopicAudio;
  }

  public void setTopicAudio(String TopicAudio) {
    this.TopicAudio = TopicAudio;
  }

  public String getTitleText() {
    return TitleText;
  }

  public void setTitleText(String TitleText) {
    this.TitleText = TitleText;
  }

  public String getTitleTextPath() {
    return TitleTextPath;
  }

  public void setTitleTextPath(String TitleTextPath) {
    this.TitleTextPath = TitleTextPath;
  }

  public String getTitleAudio() {
    return TitleAudio;
  }

  public void setTitleAudio(String TitleAudio) {
    this.TitleAudio = TitleAudio;
  }

  public String getSortNum() {
    return SortNum;
  }

  public void setSortNum(String SortNum) {
    this.SortNum = SortNum;
  }

  public List<QuestionListBean> getQuestionList() {
    return QuestionList;
  }

  public void setQuestionList(List<QuestionListBean> QuestionList) {
    this.QuestionList = QuestionList;
  }

  @Override
  public int describeContents() {
    // Zero means the parcelled data contains no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.TopicCode);
    dest.writeString(this.QCode);
    dest.writeString(this.Section);
    dest.writeString(this.TopicText);
    dest.writeString(this.TopicTextPath);
    dest.writeString(this.TopicAudio);
    dest.writeString(this.TitleText);
    dest.writeString(this.TitleTextPath);
    dest.writeString(this.TitleAudio);
    dest.writeString(this.SortNum);
    // Each element is written through its own writeToParcel, so a question's UserAnswer travels
    // with it.
    dest.writeTypedList(this.QuestionList);
  }

  public GameTestBean() {
  }

  /**
   * Reads in exactly the order writeToParcel wrote. Parcel keeps no field names, so a mismatch can
   * fill fields with neighbouring values or fail on the list read.
   */
  protected GameTestBean(Parcel in) {
    this.TopicCode = in.readString();
    this.QCode = in.readString();
    this.Section = in.readString();
    this.TopicText = in.readString();
    this.TopicTextPath = in.readString();
    this.TopicAudio = in.readString();
    this.TitleText = in.readString();
    this.TitleTextPath = in.readString();
    this.TitleAudio = in.readString();
    this.SortNum = in.readString();
    // Needs QuestionListBean.CREATOR to build each element. The result is a new ArrayList, not the
    // list instance that was written.
    this.QuestionList = in.createTypedArrayList(QuestionListBean.CREATOR);
  }

  /**
   * Android looks this static field up by the name CREATOR to unparcel GameTestBean, so it must
   * stay public, static and named exactly this.
   */
  public static final Parcelable.Creator<GameTestBean> CREATOR = new Parcelable.Creator<GameTestBean>() {
    @Override
    public GameTestBean createFromParcel(Parcel source) {
      return new GameTestBean(source);
    }

    @Override
    public GameTestBean[] newArray(int size) {
      return new GameTestBean[size];
    }
  };


  /**
   * One multiple-choice question with options A to C. RightAnswer and UserAnswer are both raw
   * Strings, and no comparison between them is done here.
   */
  public static class QuestionListBean implements Parcelable {

    private String QuestionCode;
    private String QPCode;
    private String TCode;
    private String QuestionText;
    private String ItemA;
    private String ItemB;
    private String ItemC;
    private String RightAnswer;
    private String Descript;
    private String SortNum;

    /**
     * Parceled last, after SortNum, so a chosen answer survives the trip between components. It is
     * null until setUserAnswer is called.
     */
    private String UserAnswer;

    public String getUserAnswer() {
      return UserAnswer;
    }

    public void setUserAnswer(String userAnswer) {
      UserAnswer = userAnswer;
    }

    public String getQuestionCode() {
      return QuestionCode;
    }

    public void setQuestionCode(String QuestionCode) {
      this.QuestionCode = QuestionCode;
    }

    public String getQPCode() {
      return QPCode;
    }

    public void setQPCode(String QPCode) {
      this.QPCode = QPCode;
    }

    public String getTCode() {
      return TCode;
    }

    public void setTCode(String TCode) {
      this.TCode = TCode;
    }

    public String getQuestionText() {
      return QuestionText;
    }

    public void setQuestionText(String QuestionText) {
      this.QuestionText = QuestionText;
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

    public String getRightAnswer() {
      return RightAnswer;
    }

    public void setRightAnswer(String RightAnswer) {
      this.RightAnswer = RightAnswer;
    }

    public String getDescript() {
      return Descript;
    }

    public void setDescript(String Descript) {
      this.Descript = Descript;
    }

    public String getSortNum() {
      return SortNum;
    }

    public void setSortNum(String SortNum) {
      this.SortNum = SortNum;
    }

    public QuestionListBean() {
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.QuestionCode);
      dest.writeString(this.QPCode);
      dest.writeString(this.TCode);
      dest.writeString(this.QuestionText);
      dest.writeString(this.ItemA);
      dest.writeString(this.ItemB);
      dest.writeString(this.ItemC);
      dest.writeString(this.RightAnswer);
      dest.writeString(this.Descript);
      dest.writeString(this.SortNum);
      dest.writeString(this.UserAnswer);
    }

    /**
     * Mirror of writeToParcel. Adding a field means inserting its read at the same position as its
     * write.
     */
    protected QuestionListBean(Parcel in) {
      this.QuestionCode = in.readString();
      this.QPCode = in.readString();
      this.TCode = in.readString();
      this.QuestionText = in.readString();
      this.ItemA = in.readString();
      this.ItemB = in.readString();
      this.ItemC = in.readString();
      this.RightAnswer = in.readString();
      this.Descript = in.readString();
      this.SortNum = in.readString();
      this.UserAnswer = in.readString();
    }

    /**
     * Used both by Android directly and by GameTestBean's createTypedArrayList to rebuild list
     * elements.
     */
    public static final Parcelable.Creator<QuestionListBean> CREATOR = new Parcelable.Creator<QuestionListBean>() {
      @Override
      public QuestionListBean createFromParcel(Parcel source) {
        return new QuestionListBean(source);
      }

      @Override
      public QuestionListBean[] newArray(int size) {
        return new QuestionListBean[size];
      }
    };
  }
}
