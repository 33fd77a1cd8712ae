package com.gardavio.eng100.listening.pro.homework.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

/**
 * Class membership view (ClassInfoPresenter): the student's class, joining, leaving and the real name.
 */
public interface HomeworkDetailView extends ProgressView {

    void showMessage(String msg);

    void showFailure(String msg);

    /** Class joined: SchoolName, GradeStr, ClassStr, TeacherName, TeacherHead. */
    void showResult(String schoolName, String gradeStr, String classStr, String teacherName, String teacherHead);

    /** The user's class: ClassCode, SchoolName, GradeStr, ClassStr, TeacherName (an empty ClassCode means no class). */
    void showResultFailure(String classCode, String schoolName, String gradeStr, String classStr, String teacherName);

    /** Left the class: the action the caller passed and the server's message. */
    void showDetail(int action, String msg);
}
