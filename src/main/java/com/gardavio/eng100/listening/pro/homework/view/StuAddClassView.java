/*
 * Results the class presenter sends back: class info from a lookup, class details after joining,
 * an exit result echoing the caller's type, a plain success message, and failures as one string.
 */
package com.gardavio.eng100.listening.pro.homework.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface StuAddClassView extends LoadingView {

    void loadFailure(String msg);

    void getStuClassInfoSuccess(String classCode, String SchoolName, String GradeStr, String ClassStr, String TeacherName);

    void updateStuClassInfoSuccess(String SchoolName, String GradeStr, String ClassStr, String TeacherName, String TeacherPhoto);

    void loadOutOfSuccess(int type, String mag);

    void loadSuccess(String mag);
}
