/*
 * Carries a ranking summary made of a few String totals plus a list of per-user rank rows, all
 * plain stored values with getters and setters. Counts, rates and positions are text, so sorting
 * or comparing them numerically needs parsing first; compared as Strings, "10" sorts before "9".
 */
package com.gardavio.eng100.listening.bean;

import java.util.List;

public class RankInfo {

    /**
     * 最大正确率
     */
    private String MaxRate;
    /**
     * 该班级答题总数
     */
    private String AnswerNum;
    /**
     * 自己的排名
     */
    private String SortNum;
    /**
     * 排行列表
     */
    private List<RankListBean> RankList;

    public String getMaxRate() {
        return MaxRate;
    }

    public void setMaxRate(String MaxRate) {
        this.MaxRate = MaxRate;
    }

    public String getAnswerNum() {
        return AnswerNum;
    }

    public void setAnswerNum(String AnswerNum) {
        this.AnswerNum = AnswerNum;
    }

    public String getSortNum() {
        return SortNum;
    }

    public void setSortNum(String SortNum) {
        this.SortNum = SortNum;
    }

    /**
     * Returns the stored list directly, which is null until setRankList is called; the row order
     * is whatever the setter was given, since nothing here sorts it.
     */
    public List<RankListBean> getRankList() {
        return RankList;
    }

    public void setRankList(List<RankListBean> RankList) {
        this.RankList = RankList;
    }

    /**
     * One ranking row holding four String values, with no link back to the enclosing RankInfo.
     */
    public static class RankListBean {
        /**
         * 用户姓名
         */
        private String RealName;
        /**
         * 用户头像
         */
        private String HeadPic;
        /**
         * 分数
         */
        private String Mark;
        /**
         * 用户答题总数
         */
        private String AnswerNum;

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

        public String getMark() {
            return Mark;
        }

        public void setMark(String Mark) {
            this.Mark = Mark;
        }

        /**
         * Separate from the outer AnswerNum field of the same name; setting one never changes the
         * other.
         */
        public String getAnswerNum() {
            return AnswerNum;
        }

        public void setAnswerNum(String AnswerNum) {
            this.AnswerNum = AnswerNum;
        }
    }
}
