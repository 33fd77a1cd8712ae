package com.gardavio.eng100.listening.bean;

/**
 * A student row of a class (/Users/GetUsers/ Table).
 */
public class StudentInfo {

    public static class TableBean {
        private String RealName;
        private String HeadPic;

        public String getRealName() {
            return RealName;
        }

        public String getHeadPic() {
            return HeadPic;
        }
    }
}
