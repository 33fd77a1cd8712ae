/*
 * Downloads an audio file into the shared audio cache folder through the OkDownload queue, and
 * separately sends a read count for a source code to the server. cacheAudio stores the URL and
 * builds a task that writes the file under a temporary .wh name, which is renamed to .mp3 when the
 * download finishes. pause later stops that same task and detaches its listener, so it only acts
 * after cacheAudio has run with a network. getAudioProgress queries the OkDownload queue by URL
 * tag, independently of the fields held here.
 */
package com.gardavio.eng100.listening.pro.resource.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.constant.DirManger;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.NetUtils;
import com.gardavio.eng100.listening.pro.resource.DownloadAudioView;
import com.gardavio.eng100.listening.pro.resource.model.DownloadAudioModel;

import java.io.File;

public class DownloadAudioPresenter extends BasePresenter<DownloadAudioView> {
    public static final String AUDIO_CACHE_DIR = DirManger.AUDIO_DIR.concat(File.separator);
    /**
     * Temporary extension for a partly downloaded file; onFinish swaps it for .mp3, so a cached
     * .mp3 appears only after a complete download.
     */
    private String fileExtension = ".wh";
    private DownloadTask download;
    private String audioUrl = null;
    private final DownloadAudioModel downloadAudioModel = new DownloadAudioModel();

    public DownloadAudioPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Without a network nothing happens and audioUrl keeps its previous value, so pause still
     * targets the earlier task.
     */
    public void cacheAudio(String audioUrl){
        if (NetUtils.isNetworkAvailable()){
            this.audioUrl = audioUrl;
            downloadAudio(audioUrl);
        }
    }

    /**
     * Returns null when the queue holds no task under this URL, for example before the first
     * cacheAudio call.
     */
    public Progress getAudioProgress(String audioUrl){
       DownloadTask task = OkDownload.getInstance().getTask(audioUrl);
        if (task != null){
            return task.progress;
        }
        return null;
    }

    private void downloadAudio(String audioUrl) {
        download = downloadAudioModel.download(audioUrl, new DownloadListener(audioUrl) {
            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onProgress(Progress progress) {

            }

            @Override
            public void onError(Progress progress) {

            }

            @Override
            public void onFinish(File file, Progress progress) {
                String fileNameNoEx = FileHelper.removeExtension(progress.fileName);
                FileHelper.renameFile(progress.folder, progress.fileName, fileNameNoEx.concat(".mp3"));
            }

            @Override
            public void onRemove(Progress progress) {

            }
        });
        // A URL ending in lesson1.mp3 yields lesson1.mp3 here and a task file named lesson1.wh,
        // which onFinish renames to lesson1.mp3.
        String urlMP3FileName = FileHelper.lastPathSegment(audioUrl);
        download.folder(AUDIO_CACHE_DIR);
        download.fileName(FileHelper.removeExtension(urlMP3FileName).concat(fileExtension));
        // The folder and file name are set, and the task saved, before it starts; a saved status
        // of 4 leads to restart() instead of start().
        download.save();
        if (download.progress.status == 4){
            download.restart();
        } else {
            download.start();
        }
    }

    public void pause(){
        if (download != null && !TextUtils.isEmpty(audioUrl)){
            download.pause();
            download.unRegister(audioUrl);
        }
    }

    public void requestAudioReadCount(String sourceCode){
        if (NetUtils.isNetworkAvailable()){
            requestNetAudioReadCount(sourceCode);
        }
    }

    private void requestNetAudioReadCount(String sourceCode){
        downloadAudioModel.getReadAudioCount(getTag(), sourceCode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.i(body);
            }
        });
    }
}
