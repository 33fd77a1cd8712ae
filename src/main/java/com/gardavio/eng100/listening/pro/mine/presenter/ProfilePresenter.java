/*
 * Sends profile updates through UserProfileApi and reports each outcome to an ItemActionView,
 * keyed by an int mode the caller supplies. Every public method first calls checkNetwork, which
 * shows a message and makes the method return when offline. Most calls share StatusCallback, which
 * carries the mode, shows and hides loading, and routes success through handleProfileResponse.
 * submitProfile uses its own callback with notice and warning messages and no loading indicator.
 */
package com.gardavio.eng100.listening.pro.mine.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listening.pro.mine.api.UserProfileApi;
import com.gardavio.eng100.listening.pro.mine.view.ItemActionView;

import java.io.File;
import java.util.Map;

public class ProfilePresenter extends ActivityPresenter<ItemActionView> {
    private final UserProfileApi profileApi;

    public ProfilePresenter(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
        profileApi = new UserProfileApi();
    }

    /**
     * Returns true when there is no network, after showing the message for that mode. Callers
     * return on true, so true means stop.
     */
    private boolean checkNetwork(int mode) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (getView() != null) {
                getView().showProgressMessage(mode, "请连接网络后，再试试！");
            }
            return true;
        }
        return false;
    }

    public void uploadAvatar(int mode, String userId, String key, File file) {
        if (checkNetwork(mode)) {
            return;
        }
        // The file must exist before upload; a missing file is reported with the same mode and no
        // request is sent.
        if (!file.exists()) {
            if (getView() != null) {
                getView().showProgressMessage(mode, "头像文件不存在！");
            }
            return;
        }
        profileApi.saveHeadPic(getTitle(), userId, key, file, new StatusCallback(mode));
    }

    /**
     * content is sent with saveClassCode, and the result arrives through a StatusCallback for this
     * mode.
     */
    public void updateProfile(int mode, String userId, String key, String content) {
        if (checkNetwork(mode)) {
            return;
        }
        profileApi.saveClassCode(getTitle(), userId, key, content, new StatusCallback(mode));
    }

    public void submitProfile(int mode, String userId, String key, String content, String classGuid) {
        if (checkNetwork(mode)) {
            return;
        }
        // This callback does not override onStart, so no loading indicator is shown, and its
        // onFinish only calls super. A success code shows the server message as a notice; any
        // other code shows it as a warning.
        profileApi.saveActivityBook(getTitle(), userId, key, content, classGuid, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                BaseInfo info = JsonHelper.fromJson(data, BaseInfo.class);
                String code = info.getCode();
                String msg = info.getMsg();
                if ("0000".equals(code)) {
                    if (getView() != null) {
                        getView().showNotice(msg);
                    }
                } else {
                    if (getView() != null) {
                        getView().showWarning(msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().showWarning("保存失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * This method and the five after it share one shape: check the network, then send url through
     * the named UserProfileApi save call with a StatusCallback for the given mode.
     */
    public void loadSchools(int mode, String userGuid, String key, String url) {
        if (checkNetwork(mode)) {
            return;
        }
        profileApi.saveRealName(getTitle(), userGuid, key, url, new StatusCallback(mode));

    }

    public void loadGrades(int mode, String userGuid, String key, String url) {
        if (checkNetwork(mode)) {
            return;
        }
        profileApi.saveGender(getTitle(), userGuid, key, url, new StatusCallback(mode));
    }

    public void loadClasses(int mode, String userGuid, String key, String url) {
        if (checkNetwork(mode)) {
            return;
        }
        profileApi.saveBirthday(getTitle(), userGuid, key, url, new StatusCallback(mode));
    }

    public void loadStudents(int mode, String userGuid, String key, String url) {
        if (checkNetwork(mode)) {
            return;
        }
        profileApi.saveSchoolName(getTitle(), userGuid, key, url, new StatusCallback(mode));

    }

    public void loadTeachers(int mode, String userGuid, String key, String url) {
        if (checkNetwork(mode)) {
            return;
        }
        profileApi.saveGrade(getTitle(), userGuid, key, url, new StatusCallback(mode));

    }

    public void loadSchoolInfo(int mode, String userGuid, String key, String url) {
        if (checkNetwork(mode)) {
            return;
        }
        profileApi.saveClass(getTitle(), userGuid, key, url, new StatusCallback(mode));
    }

    /**
     * Shared success path for StatusCallback. A "0000" code either opens the dialog (mode 5) or
     * reports progress for the mode. Any other code shows the server message together with the
     * mode, so the view can map it back to the action.
     */
    private void handleProfileResponse(Response<String> response, int mode) {
        String data = response.body();
        BaseInfo info = JsonHelper.fromJson(data, BaseInfo.class);
        String code = info.getCode();
        if ("0000".equals(code)) {
            // mode 5 returns the school, grade and class of the user
            if (mode == 5) {
                String json = info.getData();
                // The data field is read as a string map. A missing key gives null from Map.get,
                // and that null is passed on to showDialog.
                Map<String, String> school = JsonHelper.jsonToMap(json);
                String name = school.get("SchoolName");
                String grade = school.get("GradeStr");
                String duty = school.get("ClassStr");
                if (getView() != null) {
                    getView().showDialog(name, grade, duty);
                }
            } else {
                if (getView() != null) {
                    getView().showProgress(mode);
                }
            }
        } else {
            String msg = info.getMsg();
            if (getView() != null) {
                getView().showProgressMessage(mode, msg);
            }
        }
    }

    /**
     * A non-static inner class, so it can reach the presenter's getView() and
     * handleProfileResponse. One instance is created per request and holds that request's mode.
     */
    class StatusCallback extends StringCallback {
        private int mode;

        public StatusCallback(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        public void onStart(Request<String, ? extends Request> request) {
            super.onStart(request);
            if (getView() != null) {
                getView().showLoading();
            }
        }

        @Override
        public void onSuccess(Response<String> response) {
            handleProfileResponse(response, mode);
        }

        @Override
        public void onError(Response<String> response) {
            // A transport failure shows a fixed save-failed message for the mode, not a server
            // message.
            super.onError(response);
            if (getView() != null) {
                getView().showProgressMessage(mode, "保存失败！");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (getView() != null) {
                getView().hideLoading();
            }
        }
    }

}
