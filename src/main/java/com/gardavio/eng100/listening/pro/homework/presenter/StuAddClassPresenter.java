/*
 * Drives a student's class screen through four server actions: reading the current class, joining
 * a class by code, leaving it, and saving the student's name. Each public method checks
 * connectivity first, then either reports a prompt to the view or hands off to a private method
 * that calls HomeWorkModel with an OkGo StringCallback. Every callback has the same shape: show
 * progress on start, parse the body into a BaseInfo envelope, treat code "0000" as success and any
 * other code as a failure carrying the server msg, then hide progress when the request finishes.
 * The view is fetched again through getView() before each call because the response can arrive
 * after the view is gone.
 */
package com.gardavio.eng100.listening.pro.homework.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.db.UpdateDao;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.listening.pro.homework.model.HomeWorkModel;
import com.gardavio.eng100.listening.pro.homework.view.StuAddClassView;

import java.util.Map;

/**
 * Typed on StuAddClassView, so getView() returns the interface that receives every result below.
 */
public class StuAddClassPresenter extends BasePresenter<StuAddClassView> {


    /**
     * Shared by all four request methods; each call passes its own callback, so the presenter
     * keeps no per-request state in fields.
     */
    private final HomeWorkModel homeWorkModel = new HomeWorkModel();


    public StuAddClassPresenter(AppCompatActivity activity) {
        super(activity);

    }

    /**
     * 获取学生班级信息
     *
     * @param ucode
     * @param deviceToken
     */
    public void getStuClassInfo(String ucode, String deviceToken) {
        // When offline the request is never sent, so no progress indicator appears and the view
        // only receives the shared no-network prompt from AppUtils.
        if (NetUtils.isNetworkAvailable()) {
            netGetStuClassInfo(ucode, deviceToken);
        } else {
            if (getView() != null) {
                getView().loadFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void netGetStuClassInfo(String ucode, String deviceToken) {
        // getTag() labels the request, which lets OkGo cancel it together with others that carry
        // the same tag.
        homeWorkModel.loadNetStuClassInfo(getTag(), ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                // The body is read as a BaseInfo envelope whose data field is itself a JSON
                // string, parsed a second time below into a flat string map.
                BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                String code = baseInfo.getCode();
                String data = baseInfo.getData();
                String mag = baseInfo.getMsg();
                // "0000" is the only code treated as success; for any other code the server's msg
                // text is passed on as the failure message.
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        Map<String, String> map = GsonUtil.json2Map(data);
                        // If data does not parse into a map, the view gets neither a success nor a
                        // failure call, only the hideProgress from onFinish.
                        if (map != null) {
                            String SchoolName = map.get("SchoolName");
                            String classCode = map.get("ClassCode");
                            String classStr = map.get("ClassStr");
                            String GradeStr = map.get("GradeStr");
                            String teacherName = map.get("TeacherName");
                            // Arguments follow the interface order (class code, school, grade,
                            // class, teacher), which differs from the order in which the keys are
                            // read above.
                            getView().getStuClassInfoSuccess(classCode, SchoolName, GradeStr, classStr, teacherName);
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().loadFailure(mag);
                    }
                }
            }

            // Progress is shown when OkGo starts the request and hidden in onFinish, which OkGo
            // runs after either onSuccess or onError, so every show is matched by a hide.
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            // Transport or HTTP failures land here with a fixed message instead of a server msg,
            // because no envelope was parsed.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadFailure("加载错误！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }

    /**
     * 进班
     *
     * @param ucode
     * @param deviceToken
     * @param classCode
     */
    public void updateClassCode(String ucode, String deviceToken, String classCode) {
        if (NetUtils.isNetworkAvailable()) {
            netUpdateClassCode(ucode, deviceToken, classCode);
        } else {
            if (getView() != null) {
                // Unlike getStuClassInfo, the offline case here shows a fixed literal prompt
                // instead of AppUtils.getNoNetworkPrompt().
                getView().loadFailure("请检查网络！");
            }
        }
    }

    private void netUpdateClassCode(String ucode, String deviceToken, String classCode) {
        // The model takes classCode before ucode, the reverse of this presenter's own parameter
        // order.
        homeWorkModel.joinClassCode(getTag(), classCode, ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.i(result);
                BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                String code = baseInfo.getCode();
                String data = baseInfo.getData();
                String mag = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    // The join response carries the details of the class the student now belongs
                    // to, including TeacherHead, which the info request above does not read.
                    Map<String, String> map = GsonUtil.json2Map(data);
                    String SchoolName = map.get("SchoolName");
                    String classStr = map.get("ClassStr");
                    String GradeStr = map.get("GradeStr");
                    String teacherName = map.get("TeacherName");
                    String teacherHead = map.get("TeacherHead");
                    //保存本地
                    UpdateDao dao = new UpdateDao(UIUtils.getContext());
                    // The four writes are keyed by ucode and run before the view check, so the
                    // stored profile is updated even when the screen has already closed; classCode
                    // is the caller's value, not one read from the response.
                    dao.updateClassStr(ucode, classStr);
                    dao.updateSchoolName(ucode, SchoolName);
                    dao.updateGrade(ucode, GradeStr);
                    dao.updateClassCode(ucode, classCode);
                    if (getView() != null) {
                        // Teacher name and head go only to the view; they are not written to the
                        // local store.
                        getView().updateStuClassInfoSuccess(SchoolName, GradeStr, classStr, teacherName, teacherHead);
                    }
                } else {
                    if (getView() != null) {
                        getView().loadFailure(mag);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadFailure("加载错误！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }


    /**
     * 出班
     *
     * @param type
     * @param ucode
     * @param deviceToken
     */
    public void outOfClass(int type, String ucode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            // type is not sent to the server; it is captured by the callback and handed back
            // unchanged in loadOutOfSuccess.
            netoutOfClass(type, ucode, deviceToken);
        } else {
            if (getView() != null) {
                getView().loadFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void netoutOfClass(int type, String ucode, String deviceToken) {
        // Only ucode and deviceToken reach the model, so the request is the same for every type
        // value.
        homeWorkModel.outOfClass(getTag(), ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                String code = baseInfo.getCode();
                String mag = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().loadOutOfSuccess(type, mag);
                    }
                } else {
                    if (getView() != null) {
                        getView().loadFailure(mag);
                    }
                }
                // The raw body is logged after the view has been told, for success and failure
                // codes alike.
                LogUtils.i(result);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadFailure("加载错误！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }


    /**
     * 保存学生姓名
     *
     * @param studentName
     * @param ucode
     * @param deviceToken
     */
    public void saveStudentName(String studentName, String ucode, String deviceToken) {
        if (NetUtils.isNetworkAvailable()) {
            netSaveStudentName(studentName, ucode, deviceToken);
        } else {
            if (getView() != null) {
                // Same fixed literal prompt as updateClassCode, not the AppUtils one.
                getView().loadFailure("请检查网络！");
            }
        }
    }


    private void netSaveStudentName(String studentName, String ucode, String deviceToken) {
        homeWorkModel.saveUserName(getTag(), studentName, ucode, deviceToken, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(result, BaseInfo.class);
                String code = baseInfo.getCode();
                baseInfo.getData();
                String mag = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        // Success reports only the server message; the name is not saved locally
                        // here, unlike the class fields in netUpdateClassCode.
                        getView().loadSuccess(mag);
                    }
                } else {
                    if (getView() != null) {
                        getView().loadFailure(mag);
                    }
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    getView().showProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().loadFailure("加载错误！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getView() != null) {
                    getView().hideProgress();
                }
            }
        });
    }

}
