/*
 * Names the SQLite tables. value() and toString() both return the stored name, so a constant can
 * be concatenated straight into SQL. Names keep their case, such as "question" for QUESTION.
 */
package com.gardavio.eng100.base.db;

public enum  DBTable implements  DbNamed {
    STUDENT("Student"),
    LOGIN("Login"),
    SAMPLE("Sample"),
    TOPIC("Topic"),
    QUESTION("question"),
    QUESTION_RECORD("Question_Record"),
    WORD_USER("WordUser"),
    @Deprecated
    ANSWER_RECORD("Answer_Record"),
    @Deprecated
    ANSWER_RECORD_TABLE("Answer_Record_Table"),
    ANSWER_RECORD_DB_TABLE("AnswerRecord"),
    ;
    private final String table;

    DBTable(String table) {
        this.table = table;
    }

    @Override
    public String value() {
        return table;
    }

    @Override
    public String toString() {
        return value();
    }

}
