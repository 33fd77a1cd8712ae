/*
 * Groups a user's word entries into two lists, Reviews and Remembers, stamped with a user code and
 * a ModifyDate string. The two nested entry types carry the same eight fields: two audio strings,
 * British and American phonetics, part of speech, Chinese meaning, the word and its integer ID.
 * They share no common type, so moving an entry from one list to the other takes a field-by-field
 * copy. The getters hand back the stored lists themselves, and each list stays null until it is
 * set.
 */
package com.gardavio.eng100.word.bean;

import java.util.List;

/**
 * 生词信息
 */
public class StrangeWords {

    private String UCode;
    private String ModifyDate;
    /**
     * Stored exactly as passed to setReviews, not copied, so adding to the list returned by
     * getReviews changes this object's contents.
     */
    private List<ReviewsBean> Reviews;
    /**
     * Held the same way as Reviews; it is null until setRemembers runs, so callers must check
     * before iterating.
     */
    private List<RemembersBean> Remembers;

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String ModifyDate) {
        this.ModifyDate = ModifyDate;
    }
    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public List<ReviewsBean> getReviews() {
        return Reviews;
    }

    public void setReviews(List<ReviewsBean> Reviews) {
        this.Reviews = Reviews;
    }

    public List<RemembersBean> getRemembers() {
        return Remembers;
    }

    public void setRemembers(List<RemembersBean> Remembers) {
        this.Remembers = Remembers;
    }

    /**
     * Entry type for the Reviews list. Its fields match RemembersBean one for one, so a field
     * added to one type must also be added to the other to keep any copying between them complete.
     */
    public static class ReviewsBean {

        /**
         * British and American audio and phonetic values are held separately under the En_ and
         * Usa_ prefixes, and each is null until set.
         */
        private String En_Audio;
        private String Part_Of_Speech;
        private String Chinese;
        private String Usa_Phonetic_Symbol;
        private String Usa_Audio;
        private String En_Phonetic_Symbol;
        private String Word;
        /**
         * Integer word ID, 0 until set, since int fields default to 0.
         */
        private int WordID;

        public String getEn_Audio() {
            return En_Audio;
        }

        public void setEn_Audio(String En_Audio) {
            this.En_Audio = En_Audio;
        }

        public String getPart_Of_Speech() {
            return Part_Of_Speech;
        }

        public void setPart_Of_Speech(String Part_Of_Speech) {
            this.Part_Of_Speech = Part_Of_Speech;
        }

        public String getChinese() {
            return Chinese;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public String getUsa_Phonetic_Symbol() {
            return Usa_Phonetic_Symbol;
        }

        public void setUsa_Phonetic_Symbol(String Usa_Phonetic_Symbol) {
            this.Usa_Phonetic_Symbol = Usa_Phonetic_Symbol;
        }

        public String getUsa_Audio() {
            return Usa_Audio;
        }

        public void setUsa_Audio(String Usa_Audio) {
            this.Usa_Audio = Usa_Audio;
        }

        public String getEn_Phonetic_Symbol() {
            return En_Phonetic_Symbol;
        }

        public void setEn_Phonetic_Symbol(String En_Phonetic_Symbol) {
            this.En_Phonetic_Symbol = En_Phonetic_Symbol;
        }

        public String getWord() {
            return Word;
        }

        public void setWord(String Word) {
            this.Word = Word;
        }

        public int getWordID() {
            return WordID;
        }

        public void setWordID(int WordID) {
            this.WordID = WordID;
        }
    }

    /**
     * Entry type for the Remembers list, with the same shape and the same null and zero defaults
     * as ReviewsBean.
     */
    public static class RemembersBean {
        private String En_Audio;
        private String Part_Of_Speech;
        private String Chinese;
        private String Usa_Phonetic_Symbol;
        private String Usa_Audio;
        private String En_Phonetic_Symbol;
        private String Word;
        /**
         * Integer word ID, 0 until set, matching ReviewsBean's field.
         */
        private int WordID;

        public String getEn_Audio() {
            return En_Audio;
        }

        public void setEn_Audio(String En_Audio) {
            this.En_Audio = En_Audio;
        }

        public String getPart_Of_Speech() {
            return Part_Of_Speech;
        }

        public void setPart_Of_Speech(String Part_Of_Speech) {
            this.Part_Of_Speech = Part_Of_Speech;
        }

        public String getChinese() {
            return Chinese;
        }

        public void setChinese(String Chinese) {
            this.Chinese = Chinese;
        }

        public String getUsa_Phonetic_Symbol() {
            return Usa_Phonetic_Symbol;
        }

        public void setUsa_Phonetic_Symbol(String Usa_Phonetic_Symbol) {
            this.Usa_Phonetic_Symbol = Usa_Phonetic_Symbol;
        }

        public String getUsa_Audio() {
            return Usa_Audio;
        }

        public void setUsa_Audio(String Usa_Audio) {
            this.Usa_Audio = Usa_Audio;
        }

        public String getEn_Phonetic_Symbol() {
            return En_Phonetic_Symbol;
        }

        public void setEn_Phonetic_Symbol(String En_Phonetic_Symbol) {
            this.En_Phonetic_Symbol = En_Phonetic_Symbol;
        }

        public String getWord() {
            return Word;
        }

        public void setWord(String Word) {
            this.Word = Word;
        }

        public int getWordID() {
            return WordID;
        }

        public void setWordID(int WordID) {
            this.WordID = WordID;
        }
    }
}
