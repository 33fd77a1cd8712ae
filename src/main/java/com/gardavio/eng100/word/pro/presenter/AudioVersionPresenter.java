/*
 * Asks the server for the current audio file list version and tells the attached view whether a
 * new version is ready to be recorded. The request goes through UserInfoApi; on success the JSON
 * body is parsed off the main thread through RxHelper, and the result is posted back with
 * runOnUiThread. The view's saveRecord receives the server version, size and URL, plus a flag. The
 * flag is true only when the server version compares as newer and the download task stored under
 * the local version's tag has reached status 5 or more. A failed request makes the view reload
 * user info instead.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.rx.EmitterAction;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.data.Sp;
import com.gardavio.eng100.word.pro.api.UserInfoApi;
import com.gardavio.eng100.word.pro.view.WordSaveView;

import io.reactivex.ObservableEmitter;

import java.util.Map;

public class AudioVersionPresenter extends ActivityPresenter<WordSaveView> {

    private final UserInfoApi model = new UserInfoApi();

    public AudioVersionPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * pos is not read here; it is handed unchanged to saveRecord so the view can tie the answer to
     * its own item.
     */
    public void checkVersion(final String mID, String mShortCode, final int pos) {
        model.getAudioVersion(getTitle(), mID, mShortCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String res = response.body();
                // The emit body runs under RxHelper's activity-bound subscription and emits no
                // value. Its only output is the saveRecord call posted with runOnUiThread, so the
                // observer's onNext never fires.
                RxHelper.subscribeActivityUntilDestroy(new EmitterAction<String>() {
                    @Override
                    public void emit(ObservableEmitter<String> e) {
                        //获取对应的音频文件列表的版本号
                        //比较本地对应文件的版本号
                        Map<String, String> map = JsonHelper.jsonToMap(res);
                        final String service_version = map.get("Version");
                        final String downloadUrl = map.get("DownLoadUrl");
                        final String fileSize = map.get("FileSize");
                        //本地文件列表版本
                        String version = SpUtils.getString(Sp.CACHE_SHARED_NAME, Sp.AUDIO_FILE_VERSION_KEY);
                        // A missing or empty stored version counts as "0". That keeps the
                        // stripping and comparison below working on a first run.
                        String local_version = TextUtils.isEmpty(version) ? "0" : version;

                        // Stored versions may carry a "V_" prefix and a last dot-separated part.
                        // For example, "V_1.2.3" becomes "1.2.3" and then "1.2", so it lines up
                        // with the trimmed server number.
                        if (local_version.contains("V_")) {
                            local_version = local_version.replaceAll("V_", "");
                            local_version = local_version.substring(0, local_version.lastIndexOf("."));
                        }
                        // The server version is cut at its last dot, so "1.2.4" becomes "1.2". A
                        // version with no dot makes substring throw inside emit.
                        String serviceVersionNum = service_version.substring(0, service_version.lastIndexOf("."));
                        //任务实例，查看当前下载状态
                        DownloadTask task = OkDownload.getInstance().getTask(AudioDownloadPresenter.downloadAudioTag + version);

                        LevelLogger.info(serviceVersionNum + "----" + local_version);
                        //判断是否有更新且下载已完成
                        if (AppUtils.compareVersions(serviceVersionNum, local_version) && task != null && task.progress.status >= 5) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        getView().saveRecord(service_version, fileSize, downloadUrl, true, pos);
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        getView().saveRecord(service_version, fileSize, downloadUrl, false, pos);
                                    }
                                }
                            });

                        }
                    }

                }, new ProgressObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        super.onNext(value);
                    }
                }, getActivity());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a failed request no version flag is sent; the view is asked to reload user
                // info instead.
                if (getView() != null) {
                    getView().loadUserInfo();
                }
            }
        });
    }

}
