/*
 * Wraps one list of banner rows; no field at either level has a setter, so both are filled by
 * reflection during deserialization.
 */
package com.gardavio.eng100.base.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 小横幅数据：Data 为 {"Table":[...]}
 */
public class SmallBannerInfo {

    /**
     * Capitalized to match the response key; getTable returns null, not an empty list, when the
     * key is absent.
     */
    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    /**
     * Serializable, unlike the outer class, so a single row can travel in an Intent extra or a
     * Bundle.
     */
    public static class TableBean implements Serializable {
        private String BarInfo;
        private String ImgUrl;
        private String LinkType;
        private String LinkUrl;
        private String LinkText;

        public String getBarInfo() {
            return BarInfo;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public String getLinkType() {
            return LinkType;
        }

        public String getLinkUrl() {
            return LinkUrl;
        }

        public String getLinkText() {
            return LinkText;
        }
    }
}
