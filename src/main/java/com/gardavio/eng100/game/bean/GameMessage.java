package com.gardavio.eng100.game.bean;

import java.util.List;

/**
 * Messages of one activity, in the server's table shape: {"Table":[{ID, Comment, HeadPic, RealName,
 * SchoolName}]}. Field names match the JSON keys.
 */
public class GameMessage {

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public static class TableBean {

        private String ID;
        private String Comment;
        private String HeadPic;
        private String RealName;
        private String SchoolName;

        public String getID() {
            return ID;
        }

        public String getComment() {
            return Comment;
        }

        public String getHeadPic() {
            return HeadPic;
        }

        public String getRealName() {
            return RealName;
        }

        public String getSchoolName() {
            return SchoolName;
        }
    }
}
