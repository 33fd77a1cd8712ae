/*
 * Loads one homework's details and decides whether its audio must be downloaded again. The
 * constructor sets up the shared OkDownload singleton and restores saved tasks from
 * DownloadManager's store. getHomeworkInfo checks connectivity and then asks HomeWorkModel for the
 * homework. The reply is unwrapped in stages: envelope, then a map with WorkType, IsPay and Data,
 * then decoded Data parsed into a bean that depends on the work type. isDownloadAudio looks up the
 * download task for a user and qcode pair and compares the stored hash with the current file's
 * hash.
 */
package com.gardavio.eng100.listening.pro.homework.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.base.utils.StringUtils;
import com.gardavio.eng100.listening.bean.HomeworkListenTalkInfo;
import com.gardavio.eng100.listening.bean.HomeworkQuestionInfo;
import com.gardavio.eng100.listening.bean.HomeworkSpecialInfo;
import com.gardavio.eng100.listening.bean.ListenTestPayInfo;
import com.gardavio.eng100.listening.pro.homework.model.HomeWorkModel;
import com.gardavio.eng100.listening.pro.homework.view.HomeworkDownloadView;
import com.gardavio.eng100.listentest.pro.sample.model.DownloadSampleModel;

import java.util.List;
import java.util.Map;

/**
 * @description: 作业中心下载
 */
public class HomeworkDownloadPresenter extends BasePresenter<HomeworkDownloadView> {

    private final HomeWorkModel homeWorkModel;
    private final DownloadSampleModel downloadModel;
    private HomeworkQuestionInfo homeworkQuestionInfo;

    public HomeworkDownloadPresenter(AppCompatActivity mContext) {
        super(mContext);
        homeWorkModel = new HomeWorkModel();
        downloadModel = new DownloadSampleModel();

        // 初始化下载管理最大任务数
        OkDownload okDownload = OkDownload.getInstance();
        // OkDownload is a singleton, so this limit of three concurrent downloads applies to every
        // task in the app, not only to this screen.
        okDownload.getThreadPool().setCorePoolSize(3);
        // 重新启动时恢复进行继续下载
        List<Progress> progressList = DownloadManager.getInstance().getAll();
        // Saved Progress records are turned back into tasks so that downloads interrupted by a
        // restart can continue. This runs each time the presenter is constructed.
        OkDownload.restore(progressList);
    }

    public void getHomeworkInfo(String userCode, String deviceToken, String workID) {
        if (NetUtils.isNetworkAvailable()) {
            // 有网络
            netGetHomeworkInfo(userCode, deviceToken, workID);
        } else {
            // 没有网络
            if (getView() != null) {
                // The view is null-checked everywhere because it may be detached before a callback
                // arrives.
                getView().loadHomeworkInfoFailure(AppUtils.getNoNetworkPrompt());
            }
        }
    }

    private void netGetHomeworkInfo(String userCode, String deviceToken, String workID) {
        homeWorkModel.getHomeworkInfo(getTag(), userCode, deviceToken, workID, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A reply that is not successful over HTTP gets the generic busy message without
                // being parsed.
                if (response.isSuccessful()) {
                    String body = response.body();
                    try {
                        BaseInfo baseInfo = GsonUtil.json2Bean(body, BaseInfo.class);
                        String code = baseInfo.getCode();
                        String msg = baseInfo.getMsg();
                        String data = baseInfo.getData();
                        if ("0000".equals(code)) {
                            // Data is itself a JSON object: WorkType selects the bean type, IsPay
                            // marks payment status, and Data holds the encoded payload.
                            Map<String, String> resultMap = GsonUtil.json2Map(data);
                            String workType = resultMap.get("WorkType");
                            String isPay = resultMap.get("IsPay");
                            String workData = resultMap.get("Data");
                            // The payload must be decoded with StringUtils.decode before Gson can
                            // parse it.
                            workData = StringUtils.decode(workData);
                            if (getView() != null) {
                                // For example, WorkType "2" with IsPay "0" gives a
                                // ListenTestPayInfo, and "2" with any other IsPay gives a
                                // HomeworkQuestionInfo. Types 3 to 5 and 6 to 8 map to their own
                                // beans, and any other WorkType produces no callback.
                                if ("1".equals(workType) || "2".equals(workType)) {
                                    if ("0".equals(isPay)) {
                                        ListenTestPayInfo listenTestPayInfo = GsonUtil.json2Bean(workData, ListenTestPayInfo.class);
                                        getView().loadHomeworkInfoSuccess(workType, isPay, listenTestPayInfo);
                                    } else {
                                        HomeworkQuestionInfo homeworkQuestionInfo = GsonUtil.json2Bean(workData, HomeworkQuestionInfo.class);
                                        getView().loadHomeworkInfoSuccess(workType, isPay, homeworkQuestionInfo);
                                    }
                                } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {
                                    HomeworkSpecialInfo homeworkSpecialInfo = GsonUtil.json2Bean(workData, HomeworkSpecialInfo.class);
                                    getView().loadHomeworkInfoSuccess(workType, isPay, homeworkSpecialInfo);
                                } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {
                                    HomeworkListenTalkInfo homeworkListenTalkInfo = GsonUtil.json2Bean(workData, HomeworkListenTalkInfo.class);
                                    getView().loadHomeworkInfoSuccess(workType, isPay, homeworkListenTalkInfo);
                                }
                            }
                        } else {
                            if (getView() != null) {
                                getView().loadHomeworkInfoFailure(msg);
                            }
                        }
                    } catch (Exception ex) {
                        if (getView() != null) {
                            getView().loadHomeworkInfoFailure("系统繁忙，请稍后重试！");
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().loadHomeworkInfoFailure("系统繁忙，请稍后重试！");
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
                    getView().loadHomeworkInfoFailure("加载错误!");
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
     * 判断音频文件是否下载
     *
     * @param workType 作业类型
     * @param fileHash 要下载文件的 hashcode
     */
    public boolean isDownloadAudio(String workType, String fileHash, String userCode, String qcode) {
        OkDownload okDownload = OkDownload.getInstance();
        // Tasks are keyed by the user code joined directly to the qcode. For example, "u1" and
        // "q9" give "u1q9".
        String requestTag = userCode.concat(qcode);
        DownloadTask task = okDownload.getTask(requestTag);
        boolean isNeedDownload = true;
        if (task != null) {
            // extra3 holds the hash of the file that was downloaded under this key.
            String extra3 = (String) task.progress.extra3;
            if (TextUtils.isEmpty(extra3)) {
                // 之前下载与现在不是同一个
                task.remove(true);
            } else {
                if (TextUtils.isEmpty(extra3) || extra3.equals(fileHash)) {
                    // 两个文件是同一个
                    if (task.progress.status == Progress.FINISH) {
                        // A download is skipped only when the hashes match and the task has
                        // finished. A matching but unfinished task is removed so that the download
                        // starts over.
                        isNeedDownload = false;
                    } else {
                        // 未下载完成，重新下载
                        task.remove(true);
                    }
                } else {
                    // 之前下载与现在不是同一个
                    task.remove(true);
                }
            }
        }
        // This is true when no task exists or when the old task was just removed.
        return isNeedDownload;
    }
}
