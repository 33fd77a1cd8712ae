/*
 * Bundles six String values about a class and its teacher, each set and read on its own through a
 * getter and setter. There is no constructor that takes values and no validation, so a sender must
 * call each setter it needs, and any field left unset reads back as null.
 */
package com.gardavio.eng100.listening.bean;

public class RefreshUpdateClassEventBus {


    private String SchoolName;

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }
    private String ClassCode;

    public String getClassCode() {
        return ClassCode;
    }

    /**
     * Stores the code as given; nothing checks it against GradeStr or ClassStr.
     */
    public void setClassCode(String classCode) {
        ClassCode = classCode;
    }

    private String TeacherName;

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    private String GradeStr;

    public String getGradeStr() {
        return GradeStr;
    }

    public void setGradeStr(String gradeStr) {
        GradeStr = gradeStr;
    }

    private String ClassStr;

    public String getClassStr() {
        return ClassStr;
    }

    public void setClassStr(String classStr) {
        ClassStr = classStr;
    }

    private  String TeacherHead;

    public String getTeacherHead() {
        return TeacherHead;
    }

    public void setTeacherHead(String teacherHead) {
        TeacherHead = teacherHead;
    }
}
