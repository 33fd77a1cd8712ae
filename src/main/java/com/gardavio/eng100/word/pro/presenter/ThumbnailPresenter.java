/*
 * Produces a still frame from a word's video and hands it to WordImageView. loadThumbnail runs
 * extractFrame in the background through RxHelper. A frame goes to showWordImage, while an
 * exception or a null frame becomes an error that calls showImageError with the same path.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.word.pro.view.WordImageView;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ThumbnailPresenter extends ActivityPresenter<WordImageView> {
    public ThumbnailPresenter(AppCompatActivity activity) {
        super(activity);
    }

    public void loadThumbnail(final String path) {
        LevelLogger.info(path);
        RxHelper.subscribeActivitySimple(e -> {
            try {
                final Bitmap bitmap = extractFrame(path);
                if (bitmap!=null){
                    e.onNext(bitmap);
                }else {
                    // extractFrame returns null instead of throwing, so a missing frame is turned
                    // into an error here to reach showImageError.
                    e.onError(new NullPointerException());
                }

            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
                e.onError(ex);
            }
        },new ProgressObserver(){
            @Override
            public void onNext(Object o) {
                onBitmap((Bitmap) o);
            }

            public void onBitmap(Bitmap bitmap) {
                ThumbnailPresenter.this.getView().showWordImage(path,bitmap);
            }

            @Override
            public void onError(Throwable e) {
                // The failing path is passed back with the message so the view knows which image
                // failed.
                super.onError(e);
                ThumbnailPresenter.this.getView().showImageError(path,"加载失败");
            }
        },getActivity());
    }

    /**
     * Opens videoSource with FFmpegMediaMetadataRetriever and grabs one frame. Any
     * RuntimeException from setting the source or reading the frame is printed and yields null,
     * and the retriever is released in every case.
     */
    public Bitmap extractFrame(String videoSource) {
        Bitmap b = null;
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(videoSource);
            //  取第 400000 微秒（0.4 秒）处的帧
            b = retriever.getFrameAtTime(400000L, 2);
        } catch (IllegalArgumentException ex) {
            ThrowableExtension.printStackTrace(ex);
        } catch (RuntimeException ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            try {
                // release sits in finally, so the retriever is freed even when reading failed; a
                // failure in release itself is only printed.
                retriever.release();
            } catch (RuntimeException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        return b;
    }
}
