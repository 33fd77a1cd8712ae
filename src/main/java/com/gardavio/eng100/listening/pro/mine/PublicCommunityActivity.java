/*
 * Shows a card with a QR code and a code to copy, and lets the user share the card as an image,
 * save it as a JPEG, or copy text to the clipboard. Sharing and saving both draw cardView into a
 * new ARGB_8888 bitmap of the card's current size. Sharing runs through RxHelper and a
 * ProgressObserver tied to the activity, then opens the share board of the share SDK. Saving runs
 * on the base class handler and writes to AppDirs.imageDir. onActivityResult and onDestroy forward
 * to UMShareAPI so the SDK can finish and release its work.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.listening.R;

import java.io.File;

public class PublicCommunityActivity extends BaseActivity {
    TextView titleView;
    ConstraintLayout backLayout;
    ConstraintLayout rightLayout;
    ImageView rightImage;

    LinearLayout qrLayout;
    CardView cardView;
    ImageView downloadQrView;

    private TextView copyView, weixinCodeView;
    /**
     * Set in initEvents, so a tap on the copy view before initEvents has run would find it null.
     */
    private ClipboardManager clipboardManager = null;
    private ClipData clipData = null;

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        rightLayout = findViewById(R.id.cons_toolbar_Right);
        rightImage = findViewById(R.id.toolbarImageRight);

        qrLayout = findViewById(R.id.llWXPublishQR);
        cardView = findViewById(R.id.cardViewWxPublish);
        copyView = findViewById(R.id.rtCopy);
        weixinCodeView = findViewById(R.id.tvWeixCode);
        downloadQrView = findViewById(R.id.imageDownloadQR);

        downloadQrView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        cardView.setOnClickListener(this);
        copyView.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        setTranslucentStatusBar(true);

        titleView.setText("关注公众号");
        backLayout.setVisibility(View.VISIBLE);

        rightImage.setImageResource(R.drawable.ic_share);
        rightLayout.setVisibility(View.VISIBLE);

        //复制操作：（1）得到ClipboardManager对象，使用getSystemService(CLIPBOARD_SERVICE)
        clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_code;
    }

    @Override
    protected void createPresenter() {

    }

    private void shareBitmap(Bitmap bitmap) {
        // Only these five platforms appear on the share board.
        SHARE_MEDIA[] shares = {
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE};

        ShareAction shareAction = new ShareAction(this)
                .setDisplayList(shares)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                    }
                });
        // The rendered card bitmap becomes the shared image, with a fixed text attached.
        UMImage umImage = new UMImage(this, bitmap);
        shareAction.withMedia(umImage);
        shareAction.withText("蓝帆课堂");

        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);
        shareAction.open(config);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.cons_toolbar_Right:
                // Both controls are hidden before the card is drawn so they do not show in the
                // image if they sit inside the card; INVISIBLE keeps their space, so the card size
                // does not change.
                downloadQrView.setVisibility(View.INVISIBLE);
                copyView.setVisibility(View.INVISIBLE);

                RxHelper.subscribeActivityUntilDestroy(emitter -> {
                    // Uses the card's current laid-out size; a width or height of zero makes
                    // createBitmap throw.
                    Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(),
                            cardView.getHeight(),
                            Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    cardView.draw(canvas);

                    emitter.onNext(bitmap);
                }, new ProgressObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        super.onNext(bitmap);
                        // Share board opens with the bitmap from the emitter; the hidden controls
                        // are shown again only in onComplete.
                        shareBitmap(bitmap);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        downloadQrView.setVisibility(View.VISIBLE);
                        copyView.setVisibility(View.VISIBLE);
                    }
                }, this);
                break;
            case R.id.imageDownloadQR:
                //将微信图片合成保存到本地
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //下载地址
                        File file = null;
                        Bitmap bitmap = null;
                        try {
                            // Always the same file name, so each save replaces the previous image
                            // in that folder.
                            file = new File(AppDirs.imageDir.concat(File.separator).concat("wx_publish.jpeg"));
                            bitmap = Bitmap.createBitmap(cardView.getWidth(),
                                    cardView.getHeight(),
                                    Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(bitmap);
                            cardView.draw(canvas);

                            //保存位图
                            BitmapUtils.saveBitmap(bitmap, file.getPath());
                        } finally {
                            // The finally block runs whether or not saving throws: the path
                            // message appears once the File object exists, and the bitmap is
                            // recycled after saveBitmap returns or throws.
                            if (file != null) {
                                //提示保存路径
                                showMessage(null, "保存到：".concat(file.getPath()));
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    }
                });

                break;
            case R.id.rtCopy:
                // Puts a fixed plain-text string on the system clipboard and confirms with a short
                // toast.
                clipData = ClipData.newPlainText("text", "lanfanketang");
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showShortToast("已复制");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives results from the platform screens it started during
        // sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the share SDK drops its hold on this activity while
        // it is still being torn down.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }
}
