/*
 * Sends profile changes (avatar file, class code, activation codes, real name, gender, birthday,
 * school, grade, class) through UploadMineInfoModel and turns each reply into calls on
 * UploadMineInfoView. Every public method first runs decideNet and returns early when offline,
 * then passes the model the getTag() value and a callback. All but saveActivationCode use
 * UploadCallback, which hands the body to responseJson. The caller's int type travels with each
 * request so the view can tell which field a result belongs to.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.listening.pro.mine.model.UploadMineInfoModel;
import com.gardavio.eng100.listening.pro.mine.view.UploadMineInfoView;

import java.io.File;
import java.util.Map;

public class UploadMineInfoPresenter extends BasePresenter<UploadMineInfoView> {

    private final UploadMineInfoModel uploadMineInfoModel;

    public UploadMineInfoPresenter(AppCompatActivity activity) {
        super(activity);
        uploadMineInfoModel = new UploadMineInfoModel();
    }

    /**
     * 无网络时通知失败并返回 true
     */
    private boolean decideNet(int type) {
        // Offline failures go through uploadFailure with the caller's type even for
        // saveActivationCode, so an offline activation never reaches uploadActivationFailure.
        boolean bNet = false;
        if (!NetUtils.isNetworkAvailable()) {
            // With no view attached the flag is still set, so the caller still stops without
            // sending.
            if (getView() != null) {
                this.getView().uploadFailure(type, "请连接网络后，再试试！");
            }
            bNet = true;
        }
        return bNet;
    }

    /**
     * An offline device or a missing file ends in uploadFailure and no request; otherwise
     * UploadCallback reports back under the same type.
     */
    public void uploadHeader(int type, String uCode, String deviceToken, File clipFile) {
        if (decideNet(type)) {
            return;
        }
        if (!clipFile.exists()) {
            if (getView() != null) {
                this.getView().uploadFailure(type, "头像文件不存在！");
            }
            return;
        }
        uploadMineInfoModel.uploadHeader(getTag(), uCode, deviceToken, clipFile, new UploadCallback(type));
    }

    /**
     * On success responseJson unpacks school, grade and class only if the caller passed type 5;
     * any other type gets plain uploadSuccess(type).
     */
    public void saveClassCode(int type, String uCode, String deviceToken, String classCode) {
        if (decideNet(type)) {
            return;
        }
        uploadMineInfoModel.uploadClassCode(getTag(), uCode, deviceToken, classCode, new UploadCallback(type));
    }

    /**
     * Unlike the other saves, no progress is shown, and server results reach only the two
     * activation view methods.
     */
    public void saveActivationCode(int type, String uCode, String deviceToken, String bookCode, String classCode) {
        if (decideNet(type)) {
            return;
        }
        uploadMineInfoModel.uploadActivationCode(getTag(), uCode, deviceToken, bookCode, classCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                final String responseJson = response.body();
                // Any code other than "0000" counts as rejection, and the server's msg is passed
                // on in both branches.
                BaseInfo baseInfo = GsonUtil.json2Bean(responseJson, BaseInfo.class);
                String code = baseInfo.getCode();
                String msg = baseInfo.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().uploadActivationSuccess(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().uploadActivationFailure(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A request error shows a fixed local message, since no server msg is read here.
                super.onError(response);
                if (getView() != null) {
                    getView().uploadActivationFailure("保存失败！");
                }
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * This and the saves below differ only in the model method called, so progress and result
     * handling stay the same.
     */
    public void saveRealName(int type, String uCode, String deviceToken, String realName) {
        if (decideNet(type)) {
            return;
        }
        uploadMineInfoModel.uploadRealName(getTag(), uCode, deviceToken, realName, new UploadCallback(type));
    }

    public void saveGender(int type, String uCode, String deviceToken, String gender) {
        if (decideNet(type)) {
            return;
        }
        uploadMineInfoModel.uploadGender(getTag(), uCode, deviceToken, gender, new UploadCallback(type));
    }

    public void saveBirthday(int type, String uCode, String deviceToken, String birthday) {
        if (decideNet(type)) {
            return;
        }
        uploadMineInfoModel.uploadGBirthday(getTag(), uCode, deviceToken, birthday, new UploadCallback(type));
    }

    public void saveSchool(int type, String uCode, String deviceToken, String school) {
        if (decideNet(type)) {
            return;
        }
        uploadMineInfoModel.uploadSchool(getTag(), uCode, deviceToken, school, new UploadCallback(type));
    }

    public void saveGrade(int type, String uCode, String deviceToken, String grade) {
        if (decideNet(type)) {
            return;
        }
        uploadMineInfoModel.uploadGrade(getTag(), uCode, deviceToken, grade, new UploadCallback(type));
    }

    public void saveClass(int type, String uCode, String deviceToken, String className) {
        if (decideNet(type)) {
            return;
        }
        uploadMineInfoModel.uploadClass(getTag(), uCode, deviceToken, className, new UploadCallback(type));
    }

    /**
     * OkGo calls onStart before sending and onFinish after onSuccess or onError, so the progress
     * shown here is hidden whichever way the request ends.
     */
    class UploadCallback extends StringCallback {
        private int type;

        public UploadCallback(int type) {
            this.type = type;
        }

        @Override
        public void onStart(Request<String, ? extends Request> request) {
            super.onStart(request);
            if (getView() != null) {
                getView().showProgress();
            }
        }

        @Override
        public void onSuccess(Response<String> response) {
            // A body arriving is not yet success; responseJson decides by the server code.
            responseJson(response, type);
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            if (getView() != null) {
                getView().uploadFailure(type, "保存失败！");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (getView() != null) {
                getView().hideProgress();
            }
        }
    }


    private void responseJson(Response<String> response, int type) {
        final String responseJson = response.body();
        BaseInfo baseInfo = GsonUtil.json2Bean(responseJson, BaseInfo.class);
        String code = baseInfo.getCode();
        if ("0000".equals(code)) {
            // 类型 5：班级码，返回学校、年级、班级信息
            if (type == 5) {
                // data is itself a JSON string; data
                // {"SchoolName":"A","GradeStr":"3","ClassStr":"2"} gives
                // uploadClassCodeSuccess("A","3","2"), and a missing key passes null.
                String data = baseInfo.getData();
                Map<String, String> map = GsonUtil.json2Map(data);
                String schoolName = map.get("SchoolName");
                String gradeStr = map.get("GradeStr");
                String classStr = map.get("ClassStr");
                if (getView() != null) {
                    getView().uploadClassCodeSuccess(schoolName, gradeStr, classStr);
                }
            } else {
                if (getView() != null) {
                    getView().uploadSuccess(type);
                }
            }
        } else {
            // The server's message is forwarded unchanged, with the same type as the request.
            String msg = baseInfo.getMsg();
            if (getView() != null) {
                getView().uploadFailure(type, msg);
            }
        }

    }
}
