/*
 * Holds a parsed banner list: Table carries one TableBean per entry, and each entry keeps every
 * value as a String with a plain getter and setter and no logic.
 */
package com.gardavio.eng100.base.bean;

import java.io.Serializable;
import java.util.List;

public class BannerInfo {

    /**
     * Null until setTable is called; no empty list is created by default, so callers must check
     * before iterating.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    /**
     * Only the entries implement Serializable, so a single TableBean can go into a Bundle or
     * Intent extra while the BannerInfo wrapper cannot.
     */
    public static class TableBean implements Serializable {

        /**
         * Field names keep their capitals; a mapper that matches keys by field name, such as
         * Gson's default reflection, needs keys spelled exactly like them, e.g. ImgUrl, not
         * imgUrl.
         */
        private String BarInfo;
        private String LinkText;
        private String IMGCode;
        private String ImgUrl;
        private String Place;
        /**
         * SortNum, IsEffect and PostDate are strings too, so ordering by SortNum needs parsing
         * first: compared as strings, 10 sorts before 2.
         */
        private String SortNum;
        private String ClientMode;
        private String IsEffect;
        private String PostDate;
        private String LinkUrl;

        public String getBarInfo() {
            return BarInfo;
        }

        public void setBarInfo( String BarInfo ) {
            this.BarInfo = BarInfo;
        }

        public String getLinkText() {
            return LinkText;
        }

        public void setLinkText( String LinkText ) {
            this.LinkText = LinkText;
        }

        public String getIMGCode() {
            return IMGCode;
        }

        public void setIMGCode( String IMGCode ) {
            this.IMGCode = IMGCode;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl( String ImgUrl ) {
            this.ImgUrl = ImgUrl;
        }

        public String getPlace() {
            return Place;
        }

        public void setPlace( String Place ) {
            this.Place = Place;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum( String SortNum ) {
            this.SortNum = SortNum;
        }

        public String getClientMode() {
            return ClientMode;
        }

        public void setClientMode( String ClientMode ) {
            this.ClientMode = ClientMode;
        }

        public String getIsEffect() {
            return IsEffect;
        }

        public void setIsEffect( String IsEffect ) {
            this.IsEffect = IsEffect;
        }

        public String getPostDate() {
            return PostDate;
        }

        public void setPostDate( String PostDate ) {
            this.PostDate = PostDate;
        }

        public String getLinkUrl() {
            return LinkUrl;
        }

        public void setLinkUrl( String LinkUrl ) {
            this.LinkUrl = LinkUrl;
        }
    }
}
