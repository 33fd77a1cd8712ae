/*
 * Drives the class screens of a HomeworkDetailView. Each public method first checks connectivity,
 * then sends one HomeworkApi request whose StringCallback reports back to the view. OkGo calls
 * onStart first, then onSuccess or onError, then onFinish, so showLoading and hideLoading wrap the
 * outcome of every request sent. Each response body is parsed as a BaseInfo envelope, and only the
 * code "0000" counts as success; any other code shows the server's msg. Only requestSchoolInfo
 * writes local state, saving class details for the user through LocalDataUpdater.
 */
package com.gardavio.eng100.listening.pro.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listening.pro.homework.api.HomeworkApi;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkDetailView;

import java.util.Map;

public class ClassInfoPresenter extends ActivityPresenter<HomeworkDetailView>{

    /**
     * One HomeworkApi instance serves every request this presenter sends, and getTitle() is passed
     * as the first argument of each call.
     */
    private final HomeworkApi homeworkApi = new HomeworkApi();

    public ClassInfoPresenter(AppCompatActivity appCompatActivity){
        super(appCompatActivity);
    }

    /**
     * Looks up a class by classId for userId. With no network it shows the app's no-network prompt
     * through showFailure and sends nothing.
     */
    public void addClass(final String classId, final String userId) {
        if (NetworkUtils.isNetworkConnected()) {
            requestAddClass(classId, userId);
        } else {
            if (getView() != null) {
                getView().showFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    /**
     * Calls getUserClass. On success the envelope's data field is itself JSON, turned into a
     * string map whose keys are read by name. A key that is missing from the map gives null, and
     * that null is passed to the view unchanged.
     */
    private void requestAddClass(final String classId, final String userId) {
        homeworkApi.getUserClass(getTitle(), classId, userId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                // A body that does not parse into BaseInfo shows a fixed failure prompt in place
                // of a server message.
                if (baseInfo != null) {
                    String code = baseInfo.getCode();
                    String data = baseInfo.getData();
                    String msg = baseInfo.getMsg();
                    if ("0000".equals(code)) {
                        // Every view call is guarded by a null check of getView(), so a response
                        // that arrives when no view is attached changes nothing on screen.
                        if (getView() != null) {
                            Map<String, String> map = JsonHelper.jsonToMap(data);
                            // If data does not parse into a map, nothing is shown, but onFinish
                            // still hides the loading indicator.
                            if (map != null) {
                                String schoolName = map.get("SchoolName");
                                String classCode = map.get("ClassCode");
                                String classStr = map.get("ClassStr");
                                String gradeStr = map.get("GradeStr");
                                String teacherName = map.get("TeacherName");
                                // The lookup result goes to showResultFailure. The arguments are
                                // ordered class code, school name, grade, class and teacher name,
                                // which differs from the order in which the keys are read.
                                getView().showResultFailure(classCode, schoolName, gradeStr, classStr, teacherName);
                            }
                        }
                    } else {
                        if (getView() != null) {
                            getView().showFailure(msg);
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().showFailure("添加失败");
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showFailure("加载错误！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * When offline, this path shows a fixed prompt rather than AppUtils.getNoNetworkPrompt(),
     * unlike addClass and joinClass.
     */
    public void loadSchoolInfo(final String userId, String schoolCode, String classCode) {
        if (NetworkUtils.isNetworkConnected()) {
            requestSchoolInfo(userId, schoolCode, classCode);
        } else {
            if (getView() != null) {
                getView().showFailure("请检查网络！");
            }
        }
    }

    /**
     * Calls joinClass with classCode, userId and schoolCode. An unparsable body and an unparsable
     * data map both return early with the same fixed error prompt.
     */
    private void requestSchoolInfo(final String userId, final String schoolCode, final String classCode) {
        homeworkApi.joinClass(getTitle(), classCode, userId, schoolCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // The raw body is logged before parsing, so it is recorded even when the parse
                // fails.
                LevelLogger.info(body);
                BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                if (baseInfo == null) {
                    if (getView() != null) {
                        getView().showFailure("加载错误！");
                    }
                    return;
                }
                String code = baseInfo.getCode();
                String data = baseInfo.getData();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    Map<String, String> map = JsonHelper.jsonToMap(data);
                    if (map == null) {
                        if (getView() != null) {
                            getView().showFailure("加载错误！");
                        }
                        return;
                    }
                    String schoolName = map.get("SchoolName");
                    String classStr = map.get("ClassStr");
                    String gradeStr = map.get("GradeStr");
                    String teacherName = map.get("TeacherName");
                    String teacherHead = map.get("TeacherHead");

                    // 保存用户的班级信息到本地
                    LocalDataUpdater localDataUpdater = new LocalDataUpdater(AndroidUtils.getAppContext());
                    // Class details are stored under userId before the view is checked, so they
                    // are saved even when getView() is null. The class code stored is the
                    // classCode argument, not a response field. teacherName and teacherHead are
                    // only shown and are not stored.
                    localDataUpdater.setClassStr(userId, classStr);
                    localDataUpdater.setSchoolName(userId, schoolName);
                    localDataUpdater.setGrade(userId, gradeStr);
                    localDataUpdater.setClassCode(userId, classCode);

                    if (getView() != null) {
                        getView().showResult(schoolName, gradeStr, classStr, teacherName, teacherHead);
                    }
                } else {
                    if (getView() != null) {
                        getView().showFailure(msg);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showFailure("加载错误！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * The action value is never sent to the server. It is only handed back to showDetail on
     * success, together with the server's msg.
     */
    public void joinClass(final int action, String userId, String classCode) {
        if (NetworkUtils.isNetworkConnected()) {
            requestJoinClass(action, userId, classCode);
        } else {
            if (getView() != null) {
                getView().showFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    /**
     * Calls outOfClass with userId and classCode. The raw body is logged on the unparsable path
     * before returning, and again after a parsed response has been handled.
     */
    private void requestJoinClass(final int action, String userId, String classCode) {
        homeworkApi.outOfClass(getTitle(), userId, classCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                if (baseInfo == null) {
                    if (getView() != null) {
                        getView().showFailure("加载错误！");
                    }
                    LevelLogger.info(body);
                    return;
                }
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        // On success the view gets the server's msg through showDetail rather than
                        // showMessage.
                        getView().showDetail(action, msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showFailure(msg);
                    }
                }

                LevelLogger.info(body);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showFailure("加载错误！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * When offline, this method reports through showMessage, not showFailure like the other entry
     * points.
     */
    public void submitFeedback(String userId, String userName, String feedback) {
        if (NetworkUtils.isNetworkConnected()) {
            requestFeedback(userId, userName, feedback);
        } else {
            if (getView() != null) {
                getView().showMessage("请检查网络！");
            }
        }
    }

    private void requestFeedback(String userId, String userName, String feedback) {
        // Sends userId, userName and feedback through updateRealName. On success the server's msg
        // is shown with showMessage; any other code shows it with showFailure.
        homeworkApi.updateRealName(getTitle(), userId, userName, feedback, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                if (baseInfo == null) {
                    if (getView() != null) {
                        getView().showFailure("加载错误！");
                    }
                    return;
                }
                String code = baseInfo.getCode();
                String data = baseInfo.getData();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showMessage(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showFailure(msg);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    // A failed request shows the same fixed error prompt as an unparsable body.
                    getView().showFailure("加载错误！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideLoading();
                }
            }
        });
    }
}
