/*
 * Turns a book's sample list into RecyclerView rows. In any listMode other than "1", a book header
 * sits at position 0 and, when showWeChat is "1", a listening-training entry sits at position 1,
 * both ahead of the samples; with listMode "1" the rows are samples alone. Each sample row is
 * drawn in three passes: first from the server bean (button colours, visibility, answer date and
 * score), then from the local download task, then from the locally stored answer record, which
 * arrives asynchronously. Button taps are turned back into sample indexes and passed to a
 * PositionListener with an action code. The adapter also serves as the DownloadView of a
 * DownloadPresenter, refreshing a single row whenever a download or unzip callback arrives.
 */
package com.gardavio.eng100.listentest.pro.sample.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flyco.roundview.RoundTextView;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.callback.StringResultCallback;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.ui.DownloadPromptDialog;
import com.gardavio.eng100.base.ui.PromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.pro.sample.presenter.DownloadPresenter;
import com.gardavio.eng100.listentest.pro.sample.view.DownloadView;
import com.xy.banner.Banner;

import java.io.File;
import java.util.List;

/**
 * Rows are counted two ways. Adapter positions include the header rows reported by getHeaderCount,
 * while the samples list and the PositionListener use sample indexes. Every conversion between
 * them subtracts 0, 1 or 2, depending on listMode and showWeChat.
 */
public class SampleListAdapter extends BaseRecyclerAdapter implements DownloadView {
    /**
     * Not read here except to be handed to the presenter with each download start or download
     * click.
     */
    private final String source;
    /**
     * "1" selects a plain list with no header rows, where only the answer button shows. Any other
     * value, including null, gives the header layout with listening and practice buttons.
     */
    private final String listMode;
    private final List<BannerInfo.TableBean> banners;
    /**
     * Same list object as sampleInfo.getTable(), which is also handed to the base adapter, so
     * clearing it in release empties the rows the base class sees.
     */
    private final List<SampleInfo.TableBean> samples;
    private final SampleInfo sampleInfo;
    /**
     * May be null. Then bookCode and bookName come from the first sample, showWeChat stays "0" and
     * the header row shows price "0".
     */
    private final BookInfo.TableBean bookInfo;
    private BaseActivity activity;
    /**
     * Decides whether a presenter is created at all, and is the value the listening-training row
     * passes to skipWxListener.
     */
    private String bookCode;
    private String bookName;
    /**
     * "0" is handled as the guest id: guest rows get dimmed colours and a long press opens login.
     * It is concatenated with a question code to build download task tags, so it must be set
     * before sample rows bind.
     */
    private String userId;
    private String teacherFlag;
    /**
     * Receives an action code and a sample index: 0 for a row tap, 1 practice, 2 listening, 3
     * answer, 4 preview.
     */
    private PositionListener actionListener;
    /**
     * Gets ordinary item clicks and also the (null view, position -1) call that hideLoading4 sends
     * when locked content is tapped.
     */
    private ItemClickListener itemClickListener;
    /**
     * Stays null when no book code was found. In that case download taps return at once and
     * release skips pausing.
     */
    private DownloadPresenter presenter;
    /**
     * "1" inserts the extra row at position 1 and shifts every sample row down by one more.
     * Defaults to "0" and is replaced by whatever bookInfo returns when bookInfo is present.
     */
    private String showWeChat = "0";
    /**
     * When unset, both the button and the body of the listening-training row ignore taps.
     */
    private StringResultCallback skipWxListener;

    public SampleListAdapter(BaseActivity activity, String source, String listMode
            , List<BannerInfo.TableBean> banners
            , SampleInfo sampleInfo, BookInfo.TableBean bookInfo
            , ItemClickListener itemClickListener) {
        // sampleInfo must not be null, because its table is read before any other field is set.
        super(activity, sampleInfo.getTable());
        this.source = source;
        this.listMode = listMode;
        this.banners = banners;
        this.samples = sampleInfo.getTable();
        this.sampleInfo = sampleInfo;
        this.bookInfo = bookInfo;
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        if (bookInfo != null) {
            showWeChat = bookInfo.getShowWeChat();
        }
        
        // initialize reads bookInfo and samples, so it has to stay after the assignments above.
        initialize();
        
        setFooterBackgroundColor(R.color.windowBackground);
        setFooterTextColor(R.color.text_color_bbb);
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Binding reads the teacher flag from sampleInfo rather than from this field, so copying it
     * there is what changes row styling and the lock checks. Rows already on screen keep their
     * look until they are rebound.
     */
    public void setTeacherFlag(String teacherFlag) {
        this.teacherFlag = teacherFlag;
        if (sampleInfo != null) {
            sampleInfo.setIsTeacher(teacherFlag);
        }
    }

    @Override
    protected void initialize() {
        if (bookInfo != null) {
            bookCode = bookInfo.getBookCode();
            bookName = bookInfo.getBookName();
        } else {
            // Without bookInfo, the first sample supplies the code and the title. An empty or null
            // list leaves both null, so no presenter is created.
            if (samples != null && samples.size() > 0) {
                SampleInfo.TableBean bean = samples.get(0);
                bookCode = bean.getBookCode();
                bookName = bean.getTitleText();
            }
        }

        // The presenter is tagged with this class name and attached with this adapter as its view,
        // which is how download and unzip results reach the DownloadView methods below.
        if (!TextUtils.isEmpty(bookCode)) {
            presenter = new DownloadPresenter(activity);
            presenter.setTag(getClass().getName());
            attachPresenter(presenter, this);
        }
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createSampleViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(BaseViewHolder holder, int position) {
        bindSampleItem((SampleViewHolder) holder, position);
    }

    /**
     * The header, listening-training and sample blocks are separate if-statements keyed on row
     * type. For the types -1, -2 and 0 that getItemTypeForPosition returns, exactly one block runs
     * per row.
     */
    public void bindSampleItem(SampleViewHolder holder, int position) {
        //题包列表顶部-书籍信息
        if (getItemViewType(position) == -1) {
            if (bookInfo != null) {
                String picture = bookInfo.getPicture();
                if (!TextUtils.isEmpty(picture)) {
                    // The requested position is stored as the view's tag. The Glide callback
                    // applies the bitmap only if the tag still holds that position, so a late load
                    // cannot land on a view that has been reused for another row.
                    holder.bookImage.setTag(position);//防止错位
                    GlideApp.with(AndroidUtils.getAppContext()).asBitmap()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .load(ApiUrls.prependBaseUrl(picture))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    if ((int) holder.bookImage.getTag() == position) {
                                        // The bitmap is drawn with rounded corners sized by the x8
                                        // dimension.
                                        holder.bookImage.setRoundedBitmap(resource, AndroidUtils.getDimensionPixelSize(R.dimen.x8), 1);
                                    }
                                }
                            });
                }
                
                holder.bookTitle.setText(bookInfo.getBookName());
                // The schedule text shows the book's subject count and the progress text shows its
                // answered count, falling back to "0" when that count is empty.
                String subjectCount = bookInfo.getSubjectCount();
                String answeredCount = bookInfo.getAnsweredCount();
                holder.scheduleText.setText(subjectCount);
                if (TextUtils.isEmpty(answeredCount))
                    holder.progressText.setText("0");
                else
                    holder.progressText.setText(answeredCount);
                holder.priceText.setText(bookInfo.getPrice());
                String isCharge = bookInfo.getIsCharge();
                String isPay = sampleInfo.getIsPay();//是否已购买
                String isTeacher = sampleInfo.getIsTeacher();//老师权限
                //游客
                if (!"0".equals(userId)) {
                    // A teacher always sees price and units, whatever the charge and pay flags
                    // say.
                    if ("1".equals(isTeacher)) {
                        //老师
                        holder.priceText.setVisibility(View.VISIBLE);
                        holder.unitsText.setVisibility(View.VISIBLE);
                        holder.priceHint.setVisibility(View.GONE);
                        holder.priceText.setText(bookInfo.getPrice());
                    } else {
                        // A charged book shows price and units when isPay is "0", and the
                        // purchased hint in the main colour when isPay is "1". Any other isPay
                        // value leaves visibility untouched. A book whose charge flag is not "1"
                        // shows the free hint and hides the price.
                        if ("1".equals(isCharge)) {
                            if ("0".equals(isPay)) {
                                //没有购买
                                holder.priceText.setVisibility(View.VISIBLE);
                                holder.unitsText.setVisibility(View.VISIBLE);
                                holder.priceText.setText(bookInfo.getPrice());
                                holder.priceHint.setVisibility(View.GONE);
                            } else if ("1".equals(isPay)) {
                                holder.priceHint.setVisibility(View.VISIBLE);
                                holder.priceHint.setText("已购买");
                                holder.priceHint.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                                
                                holder.priceText.setVisibility(View.GONE);
                                holder.unitsText.setVisibility(View.GONE);
                            }
                        } else {
                            //免费
                            holder.priceHint.setVisibility(View.VISIBLE);
                            holder.priceText.setVisibility(View.GONE);
                            holder.priceHint.setText("免费");
                            
                            holder.unitsText.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // With no bookInfo, the header still shows price and units, with the price forced
                // to "0".
                holder.priceText.setVisibility(View.VISIBLE);
                holder.unitsText.setVisibility(View.VISIBLE);
                holder.priceText.setText("0");
                holder.priceHint.setVisibility(View.GONE);
            }
        }
        
        // The listening-training row gets a larger top margin (x10). Both its button and its whole
        // body send bookCode to skipWxListener. Guests only get dimmed colours here; their taps
        // still go through.
        if (getItemTypeForPosition(position) == -2) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder
                    .container.getLayoutParams();
            params.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
            holder.container.requestLayout();
            
            holder.titleText.setText("听力专项训练");
            //游客
            if (!"0".equals(userId)) {
                holder.listeningButton.getDelegate()
                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));
                holder.listeningButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
            } else {
                holder.listeningButton.getDelegate()
                        .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));
                holder.listeningButton.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd));
            }
            holder.listeningButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (skipWxListener != null) {
                        skipWxListener.onResult(bookCode);
                    }
                }
            });
            
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (skipWxListener != null) {
                        skipWxListener.onResult(bookCode);
                    }
                }
            });
        }
        
        // Worked example: with listMode "0" and showWeChat "1", adapter position 2 maps to samples
        // index 0. With showWeChat "0", position 1 maps to index 0. With listMode "1", position
        // and index are equal.
        if (getItemViewType(position) == 0) {
            int index;
            if (!"1".equals(listMode)) {
                if ("1".equals(showWeChat)) {
                    index = position - 2;
                } else {
                    index = position - 1;//减去头布局所占位置
                }
            } else {
                index = position;
            }
            
            SampleInfo.TableBean bean = samples.get(index);
            String titleText = bean.getTitleText();
            // The title is written only when it is non-empty.
            if (!TextUtils.isEmpty(titleText)) {
                holder.titleText.setText(titleText);
            }
            
            // listMode "1" rows show only the answer button. The same visibility is set again
            // further down.
            if ("1".equals(listMode)) {
                holder.listeningButton.setVisibility(View.GONE);
                holder.practiceButton.setVisibility(View.GONE);
                holder.answerButton.setVisibility(View.VISIBLE);
                
                // Margins are set on every bind in both branches, because holders are reused and a
                // margin left from another row would otherwise stay.
                if (position == 0) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder
                            .container.getLayoutParams();
                    params.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x10);
                    holder.container.requestLayout();
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder
                            .container.getLayoutParams();
                    params.topMargin = 0;
                    holder.container.requestLayout();
                }
            } else {
                //调整默认的间距
                if (position == 1) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder
                            .container.getLayoutParams();
                    params.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x8);
                    holder.container.requestLayout();
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder
                            .container.getLayoutParams();
                    params.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x1);
                    holder.container.requestLayout();
                }
                
                
                holder.container.requestLayout();
                
                // The charge flag comes from the sample bean, while the pay and teacher flags come
                // from sampleInfo and apply to every row alike.
                String isCharge = bean.getIsCharge();
                String isPay = sampleInfo.getIsPay();//是否已购买
                String isTeacher = sampleInfo.getIsTeacher();//老师权限
                // Preview is hidden for every sample row in this mode before the colour rules run.
                holder.previewButton.setVisibility(View.GONE);
                //游客
                if (!"0".equals(userId)) {
                    if ("1".equals(isTeacher)) {
                        //老师
                        holder.listeningButton.getDelegate()
                                .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        holder.listeningButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                        holder.practiceButton.getDelegate()
                                .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        holder.practiceButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                        holder.answerButton.getDelegate()
                                .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        holder.answerButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                        holder.previewButton.getDelegate()
                                .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        holder.previewButton.getDelegate()
                                .setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        holder.previewButton.setTextColor(AndroidUtils.getColor(R.color.white));
                    } else {
                        holder.previewButton.setVisibility(View.GONE);
                        if ("1".equals(isCharge)) {
                            if ("0".equals(isPay)) {
                                holder.listeningButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                holder.listeningButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                                holder.practiceButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                                holder.practiceButton.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd));
                                holder.answerButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                                holder.answerButton.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd));
                                holder.previewButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                holder.previewButton.getDelegate()
                                        .setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                holder.previewButton.setTextColor(AndroidUtils.getColor(R.color.white));
                            }
                        } else {
                            //免费
                            holder.listeningButton.getDelegate()
                                    .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            holder.listeningButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                            holder.practiceButton.getDelegate()
                                    .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            holder.practiceButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                            holder.answerButton.getDelegate()
                                    .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            holder.answerButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                            holder.previewButton.getDelegate()
                                    .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            holder.previewButton.getDelegate()
                                    .setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            holder.previewButton.setTextColor(AndroidUtils.getColor(R.color.white));
                        }
                    }
                } else {
                    holder.listeningButton.getDelegate()
                            .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                    holder.listeningButton.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd));
                    holder.practiceButton.getDelegate()
                            .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                    holder.practiceButton.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd));
                    holder.answerButton.getDelegate()
                            .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                    holder.answerButton.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd));
                    holder.previewButton.getDelegate()
                            .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                    holder.previewButton.getDelegate()
                            .setBackgroundColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                    holder.previewButton.setTextColor(AndroidUtils.getColor(R.color.white));
                }
            }
            
            // A listMode "1" row shows only answer. Otherwise an empty or "0" exam flag shows
            // practice and listening, "1" shows all three, and any other value leaves visibility
            // as it was.
            String isExamine = bean.getIsExamine();//是否考试 1：考试 0：练习
            if ("1".equals(listMode)) {
                holder.answerButton.setVisibility(View.VISIBLE);
                holder.practiceButton.setVisibility(View.GONE);
                holder.listeningButton.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(isExamine) || "0".equals(isExamine)) {
                    holder.answerButton.setVisibility(View.GONE);
                    holder.practiceButton.setVisibility(View.VISIBLE);
                    holder.listeningButton.setVisibility(View.VISIBLE);
                } else if ("1".equals(isExamine)) {
                    holder.practiceButton.setVisibility(View.VISIBLE);
                    holder.listeningButton.setVisibility(View.VISIBLE);
                    holder.answerButton.setVisibility(View.VISIBLE);
                }
            }

            // Boolean.valueOf returns true only for "true" in any case, so null, "1" or any other
            // text counts as unanswered.
            boolean answered = Boolean.valueOf(bean.getIsAnswered());
            if (answered) {
                String version = bean.getVersion();//Version为2时只显示练习时间，不显示成绩
                String answerType = bean.getAnswerType();
                // The date layout is shown before answerDate is checked. With an empty answerDate,
                // nothing below runs and the layout stays visible with its previous contents.
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.promptText.setVisibility(View.GONE);
                String answerDate = bean.getAnswerDate();
                String score = NumberFormatUtils.formatNumericString(bean.getUserMark());
                if (!TextUtils.isEmpty(answerDate)) {
                    if (!"1".equals(listMode)) {
                        // In the full layout, answerType "1" is always shown as a practice time.
                        // Version "2" hides the score. Any other version shows the score, which is
                        // written only when it is non-empty.
                        if ("1".equals(answerType)) {
                            //忽略是否考试
                            if ("2".equals(version)) {
                                holder.scoreText.setVisibility(View.GONE);
                                holder.scoreTitle.setVisibility(View.GONE);
                                holder.promptText.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("练习时间:".concat(DateTimeHelper.formatDateIso(answerDate)));
                            } else {
                                holder.scoreText.setVisibility(View.VISIBLE);
                                holder.scoreTitle.setVisibility(View.VISIBLE);
                                holder.promptText.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("练习时间:".concat(DateTimeHelper.formatDateIso(answerDate)));
                                if (!TextUtils.isEmpty(score)) {
                                    holder.scoreText.setText(score);
                                }
                            }
                        } else {
                            // For any answerType other than "1", the sample's exam flag decides.
                            // With "1" the row shows the exam time and score; otherwise it falls
                            // back to the unanswered prompt, even though the bean says answered.
                            if ("1".equals(isExamine)) {
                                //考试
                                holder.scoreText.setVisibility(View.VISIBLE);
                                holder.scoreTitle.setVisibility(View.VISIBLE);
                                holder.promptText.setVisibility(View.GONE);
                                holder.answeredDate.setVisibility(View.VISIBLE);
                                holder.answeredDate.setText("考试时间:".concat(DateTimeHelper.formatDateIso(answerDate)));
                                if (!TextUtils.isEmpty(score)) {
                                    holder.scoreText.setText(score);
                                }
                            } else {
                                //未做
                                holder.answeredDate.setVisibility(View.GONE);
                                holder.scoreText.setVisibility(View.GONE);
                                holder.scoreTitle.setVisibility(View.GONE);
                                holder.dateLayout.setVisibility(View.GONE);
                                holder.promptText.setVisibility(View.VISIBLE);
                                holder.promptText.setText("未答题");
                            }
                        }
                    }
                    else {
                        // In listMode "1", only answerType "2" is shown as answered, with the exam
                        // time and score. Every other type shows the unanswered prompt.
                        if ("2".equals(answerType)) {
                            holder.scoreText.setVisibility(View.VISIBLE);
                            holder.scoreTitle.setVisibility(View.VISIBLE);
                            holder.promptText.setVisibility(View.GONE);
                            holder.answeredDate.setVisibility(View.VISIBLE);
                            holder.answeredDate.setText("考试时间:".concat(DateTimeHelper.formatDateIso(answerDate)));
                            if (!TextUtils.isEmpty(score)) {
                                holder.scoreText.setText(score);
                            }
                        } else {
                            //未做
                            holder.answeredDate.setVisibility(View.GONE);
                            holder.scoreText.setVisibility(View.GONE);
                            holder.scoreTitle.setVisibility(View.GONE);
                            holder.dateLayout.setVisibility(View.GONE);
                            holder.promptText.setVisibility(View.VISIBLE);
                            holder.promptText.setText("未答题");
                        }
                    }
                }

                //未做
            } else {
                // An unanswered sample hides the date layout and shows the unanswered prompt.
                holder.dateLayout.setVisibility(View.GONE);
                holder.promptText.setVisibility(View.VISIBLE);
                holder.promptText.setText("未答题");
            }

            // Takes the sample index, not the adapter position. It sets currentSample, which
            // loadAnswerStatus compares against later, and it may overwrite the prompt with the
            // not-downloaded text, so this call must stay between the two.
            holder.bindDownloadState(index);

            // The adapter position is captured at bind time. Each listener converts it to a sample
            // index using the same rule used to compute index above.
            final int position2 = position;
            // Listening is passed on without any charge or pay check.
            holder.listeningButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        int p = position2;
                        if (!"1".equals(listMode)) {
                            if ("1".equals(showWeChat)) {
                                p = p - 2;
                            } else {
                                p = p - 1;//减去头布局所占位置
                            }
                        }
                        
                        actionListener.onPositionChanged(2, p);
                    }
                }
            });
            // The flags are read at tap time, so a later change to the pay or teacher flag in
            // sampleInfo takes effect without a rebind. A non-teacher tapping a charged, unpaid
            // sample gets hideLoading4 instead of action 1.
            holder.practiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        String chargeFlag = bean.getIsCharge();
                        String payFlag = sampleInfo.getIsPay();
                        boolean teacherFlag = "1".equals(sampleInfo.getIsTeacher());
                        if (!teacherFlag && "1".equals(chargeFlag)
                                && "0".equals(payFlag)) {
                            hideLoading4();
                        } else {
                            int p = position2;
                            if (!"1".equals(listMode)) {
                                if ("1".equals(showWeChat)) {
                                    p = p - 2;
                                } else {
                                    p = p - 1;//减去头布局所占位置
                                }
                            }
                            
                            actionListener.onPositionChanged(1, p);
                        }
                    }
                }
            });
            // Same lock rule as practice; when the sample is not locked, this sends action 3.
            holder.answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        String chargeFlag = bean.getIsCharge();
                        String payFlag = sampleInfo.getIsPay();
                        boolean teacherFlag = "1".equals(sampleInfo.getIsTeacher());
                        if (!teacherFlag && "1".equals(chargeFlag) && "0".equals(payFlag)) {
                            hideLoading4();
                        } else {
                            int p = position2;
                            if (!"1".equals(listMode)) {
                                if ("1".equals(showWeChat)) {
                                    p = p - 2;
                                } else {
                                    p = p - 1;//减去头布局所占位置
                                }
                            }
                            
                            actionListener.onPositionChanged(3, p);
                        }
                    }
                }
            });
            // Same lock rule as practice; when the sample is not locked, this sends action 4.
            holder.previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        String chargeFlag = bean.getIsCharge();
                        String payFlag = sampleInfo.getIsPay();
                        boolean teacherFlag = "1".equals(sampleInfo.getIsTeacher());
                        if (!teacherFlag && "1".equals(chargeFlag) && "0".equals(payFlag)) {
                            hideLoading4();
                        } else {
                            int p = position2;
                            if (!"1".equals(listMode)) {
                                if ("1".equals(showWeChat)) {
                                    p = p - 2;
                                } else {
                                    p = p - 1;//减去头布局所占位置
                                }
                            }
                            
                            actionListener.onPositionChanged(4, p);
                        }
                    }
                }
            });

            // Runs last, so a stored local record can override the answer date and score drawn
            // from the server bean above.
            loadAnswerStatus(bean, holder);
        }
    }

    /**
     * Without a listener, every button tap and row tap is ignored.
     */
    public void setOnClickActionListener(PositionListener listener) {
        this.actionListener = listener;
    }
    
    /**
     * With showWeChat "1", positions 0, 1 and 2 give -1, -2 and 0. With showWeChat "0", position 1
     * is already a sample row. In listMode "1" every position is a sample row.
     */
    @Override
    public int getItemTypeForPosition(int position) {
        //listMode不为1时，最顶部为类型-1的头布局
        if (!"1".equals(listMode)) {
            if (position == 0) {
                return -1;
            } else {
                if (position == 1 && !TextUtils.isEmpty(showWeChat) &&
                        "1".equals(showWeChat)) {
                    return -2;
                }
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Only types -1, -2 and 0 are inflated; any other type leaves view null when the holder is
     * built.
     */
    public SampleViewHolder createSampleViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_top
                    , parent, false);
        } else if (viewType == -2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_wx_orignal
                    , parent, false);
        } else if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample_list
                    , parent, false);
        } 
        
        return new SampleViewHolder(view);
    }

    /**
     * A footer is always added, with fixed text and the colours set in the constructor.
     */
    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    @Override
    public int getFooterBottomMargin() {
        return super.getFooterBottomMargin();
    }

    /**
     * Must agree with getItemTypeForPosition: 0 rows in listMode "1", otherwise 1 header row, or 2
     * when the listening-training row is present.
     */
    @Override
    public int getHeaderCount() {
        if ("1".equals(listMode)) {
            return 0;
        } else {
            return "1".equals(showWeChat) ? 2 : 1;
        }
    }
    
    /**
     * extra2 is cast to Integer and used as the adapter position to refresh, so whatever stored it
     * must have put an Integer there.
     */
    @Override
    public void onDownloadProgress(Progress info) {
        if (info != null)
            notifyItemRangeChanged(((Integer) info.extra2).intValue(), 1);
    }
    
    @Override
    public void onDownloadFinished(File file, Progress info) {
        if (info != null)
            notifyItemRangeChanged(((Integer) info.extra2).intValue(), 1);
    }
    
    @Override
    public void onDownloadSuccess(Progress progress) {
        if (progress != null)
            notifyItemRangeChanged(((Integer) progress.extra2).intValue(), 1);
    }
    
    @Override
    public void onDownloadError(Progress progress) {
        // Unlike the other callbacks, this one uses notifyItemChanged and passes 0 as the payload.
        if (progress != null)
            notifyItemChanged(((Integer) progress.extra2).intValue(), 0);
    }
    
    @Override
    public void onItemClick(View view, int position) {
        if (itemClickListener != null)
            itemClickListener.onItemClick(view, position);
    }

    @Override
    public void showMessage(String message) {
        new TipDialogBuilder(activity)
                .setMessage(message)
                .show();
    }

    @Override
    public void hideLoading4() {
        if (itemClickListener != null)
            itemClickListener.onItemClick(null, -1);
    }
    
    @Override
    public void showProgress(int index) {
        notifyItemRangeChanged(index, 1);
    }
    
    @Override
    public void setItemStatus(int index) {
        notifyItemRangeChanged(index, 1);
    }

    @Override
    public void onUnzipStart(ZipProgress info) {
        if (info != null)
            notifyItemRangeChanged(info.errorCode, 1);
    }
    
    @Override
    public void onUnzipSuccess(ZipProgress info) {
        if (info != null)
            notifyItemRangeChanged(info.errorCode, 1);
    }
    
    @Override
    public void onUnzipError(ZipProgress info) {
        if (info != null)
            notifyItemRangeChanged(info.errorCode, 1);
    }
    
    @Override
    public void onUnzipProgress(ZipProgress info) {
        if (info != null)
            notifyItemRangeChanged(info.errorCode, 1);
    }
    
    /**
     * The superclass is released first, then downloads are paused and both lists are cleared, so
     * the adapter shows no rows afterwards. Only itemClickListener is dropped; the action and
     * WeChat listeners stay set.
     */
    @Override
    public void release() {
        super.release();
        if (presenter != null) {
            presenter.pauseAll();
        }
        if (samples != null)
            samples.clear();
        if (banners != null)
            banners.clear();
        
        itemClickListener = null;
    }

    /**
     * The local record is queried with empty strings for the unused keys. Something is emitted
     * only when a record exists, so with no record the bound state stays as drawn. The result is
     * written into the holder captured when the query was made, only while it still shows that sample.
     */
    private void loadAnswerStatus(SampleInfo.TableBean sample, SampleViewHolder holder) {
        // The local answer record is looked up with the user id, the sample's question code and
        // its version.
        RxHelper.subscribeActivitySimple(emitter -> {
                    AnswerRecord2 answerRecord = ListenDbHelper.query(userId
                            , "", sample.getQCode(), "", "", sample.getVersion());
                    // No emission when no record is found, so the observer never runs for that
                    // sample.
                    if (answerRecord != null) {
                        if (emitter != null) {
                            emitter.onNext(answerRecord);
                        }
                    }
                }
                , new ProgressObserver() {

                    @Override
                    public void onNext(Object object) {
                        bindRecord((AnswerRecord2) object);
                    }

                    public void bindRecord(AnswerRecord2 record) {
                        // The base observer gets the record before the row-matching check, even
                        // when the row no longer shows this sample.
                        super.onNext(record);
                        if (record != null && holder.currentSample == sample) {
                            // Logs the position, title and record at error level for every record
                            // that reaches a still-matching row.
                            LevelLogger.error("Question", "Postion:" + holder.getAdapterPosition()
                                    + "," + sample.getTitleText() + "," + record.toString());
                            String answerType = record.getAnswerType();//answerType 1：练习 2：考试
                            String version = sample.getVersion();
                            String isExamine = sample.getIsExamine();//是否考试 1:考试 0 练习
                            String answerDate = record.getAnswerDate();
                            String score = NumberFormatUtils.formatNumericString(record.getMark());
                            // A record with empty answer data leaves the row exactly as the
                            // earlier passes drew it.
                            if (!TextUtils.isEmpty(record.getAnswerData())) {
                                holder.dateLayout.setVisibility(View.VISIBLE);
                                holder.promptText.setVisibility(View.GONE);
                                if ("1".equals(answerType)) {
                                    //忽略是否考试
                                    if ("2".equals(version)) {
                                        holder.scoreText.setVisibility(View.GONE);
                                        holder.scoreTitle.setVisibility(View.GONE);
                                        holder.promptText.setVisibility(View.GONE);
                                        holder.answeredDate.setVisibility(View.VISIBLE);
                                        holder.answeredDate.setText("练习时间:".concat(DateTimeHelper.formatDateIso(answerDate)));
                                    } else {
                                        holder.scoreText.setVisibility(View.VISIBLE);
                                        holder.scoreTitle.setVisibility(View.VISIBLE);
                                        holder.promptText.setVisibility(View.GONE);
                                        holder.answeredDate.setVisibility(View.VISIBLE);
                                        holder.answeredDate.setText("练习时间:".concat(DateTimeHelper.formatDateIso(answerDate)));
                                        // In the practice path, only version "1" shows the score.
                                        // Any version other than "1" or "2" hides the score title
                                        // and text, which differs from the server-bean pass above.
                                        if ("1".equals(version)) {
                                            if (!TextUtils.isEmpty(score)) {
                                                holder.scoreText.setText(score);
                                            }
                                        } else {
                                            holder.scoreText.setVisibility(View.GONE);
                                            holder.scoreTitle.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // For any answerType other than "1", an exam-flagged sample
                                    // shows the exam time and hides the score when the formatted
                                    // mark is empty. Any other exam flag falls back to the
                                    // unanswered prompt.
                                    if ("1".equals(isExamine)) {
                                        //考试
                                        holder.scoreText.setVisibility(View.VISIBLE);
                                        holder.scoreTitle.setVisibility(View.VISIBLE);
                                        holder.promptText.setVisibility(View.GONE);
                                        holder.answeredDate.setVisibility(View.VISIBLE);
                                        holder.answeredDate.setText("考试时间:".concat(DateTimeHelper.formatDateIso(answerDate)));
                                        if (!TextUtils.isEmpty(score)) {
                                            holder.scoreText.setText(score);
                                        } else {
                                            holder.scoreText.setVisibility(View.GONE);
                                            holder.scoreTitle.setVisibility(View.GONE);
                                        }
                                    } else {
                                        //未做
                                        holder.answeredDate.setVisibility(View.GONE);
                                        holder.scoreText.setVisibility(View.GONE);
                                        holder.scoreTitle.setVisibility(View.GONE);
                                        holder.dateLayout.setVisibility(View.GONE);
                                        holder.promptText.setVisibility(View.VISIBLE);
                                        holder.promptText.setText("未答题");
                                    }
                                }
                            }
                        }
                    }
                }
                , getActivity());
    }
    
    /**
     * One holder class serves all three row layouts. findViewById returns null for an id missing
     * from the inflated layout, so fields for views absent from that layout stay null.
     */
    class SampleViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        Banner bannerView;
        LinearLayout cardView;
        RoundedImageView bookImage;
        TextView bookTitle;
        TextView priceText;
        ImageView starImage;
        TextView progressText;
        TextView lineText;
        TextView scheduleText;
        ConstraintLayout container;
        TextView titleText;
        RoundTextView listeningButton;
        RoundTextView answerButton;
        RoundTextView practiceButton;
        RoundTextView previewButton;
        private TextView answeredDateTitle;
        private final TextView priceHint;
        private final TextView unitsText;
        private TextView answeredDate;
        private TextView scoreText;
        TextView scoreTitle;
        private final LinearLayout dateLayout;

        private final TextView promptText;
        TextView titleLabel;
        ImageView badgeView;
        ImageView iconView;
        /**
         * Set only by bindDownloadState. getQuestionCode, the long-press handler, the download
         * click path and the answer-record check all read it, so none of them work before the
         * first sample bind.
         */
        private SampleInfo.TableBean currentSample;
        
        
        public SampleViewHolder(View view) {
            super(view);
            bannerView = view.findViewById(R.id.banner);
            cardView = view.findViewById(R.id.itemCardView);
            cardView = view.findViewById(R.id.itemCardView);
            bookImage = view.findViewById(R.id.item_img_book);
            bookTitle = view.findViewById(R.id.item_book_title);
            priceText = view.findViewById(R.id.tv_book_price);
            starImage = view.findViewById(R.id.image_star);
            progressText = view.findViewById(R.id.tv_book_progress);
            lineText = view.findViewById(R.id.tv_book_line);
            scheduleText = view.findViewById(R.id.tv_book_schedule);
            container = view.findViewById(R.id.consContainer);
            titleText = view.findViewById(R.id.tv_sample_title);
            listeningButton = view.findViewById(R.id.tvListening);
            answerButton = view.findViewById(R.id.tvAnswer);
            practiceButton = view.findViewById(R.id.tvPractice);
            previewButton = view.findViewById(R.id.tvPreview);
            answeredDateTitle = view.findViewById(R.id.tvAnsweredDateTitle);
            answeredDate = view.findViewById(R.id.tvAnsweredDate);
            scoreText = view.findViewById(R.id.tvScore);
            dateLayout = view.findViewById(R.id.llSampleDate);
            promptText = view.findViewById(R.id.tvSamplePrompt);
            priceHint = view.findViewById(R.id.itemBookPriceHint);
            unitsText = view.findViewById(R.id.tv_sample_units);

            scoreTitle = view.findViewById(R.id.tvScoreTitle);
        }

        public String getQuestionCode() {
            // Valid only after bindDownloadState has run for this holder.
            return currentSample.getQCode();
        }
        
        /**
         * The download task is found by userId followed by the question code. With a task whose
         * status is 7, the colour rules run again from the sample's flags. With any other status,
         * or no task, the date layout is hidden and the not-downloaded prompt replaces whatever
         * the answer pass showed.
         */
        private void bindDownloadState(int position) {
            currentSample = samples.get(position);
            String qCode = currentSample.getQCode();
            String tag = userId.concat(qCode);
            DownloadTask downloadTask = OkDownload.getInstance().getTask(tag);
            if (downloadTask != null) {
                Progress progress = downloadTask.progress;
                if (progress.status == 7) {
                    String isCharge = currentSample.getIsCharge();
                    String isPay = sampleInfo.getIsPay();//是否已购买
                    if ("1".equals(sampleInfo.getIsTeacher())) {
                        //老师
                        listeningButton.getDelegate()
                                .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        listeningButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                        practiceButton.getDelegate()
                                .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        practiceButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                        answerButton.getDelegate()
                                .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        answerButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                        previewButton.getDelegate()
                                .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        previewButton.getDelegate()
                                .setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                        previewButton.setTextColor(AndroidUtils.getColor(R.color.white));
                    } else {
                        // Here isPay is tested before isCharge. With isPay "0" and a charge flag
                        // that is neither "0" nor "1", the colours stay as they were. With isPay
                        // "1", all buttons are active whatever the charge flag.
                        if ("0".equals(isPay)) {
                            if ("1".equals(isCharge)) {
                                listeningButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                listeningButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                                practiceButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                                practiceButton.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd));
                                answerButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd));//text_color_ddd
                                answerButton.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd));
                                previewButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                previewButton.getDelegate()
                                        .setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                previewButton.setTextColor(AndroidUtils.getColor(R.color.white));
                            } else if ("0".equals(isCharge)) {
                                listeningButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                listeningButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                                practiceButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                practiceButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                                answerButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                answerButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                                previewButton.getDelegate()
                                        .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                previewButton.getDelegate()
                                        .setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                                previewButton.setTextColor(AndroidUtils.getColor(R.color.white));
                            }
                        } else if ("1".equals(isPay)) {
                            listeningButton.getDelegate()
                                    .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            listeningButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                            practiceButton.getDelegate()
                                    .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            practiceButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                            answerButton.getDelegate()
                                    .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            answerButton.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one));
                            previewButton.getDelegate()
                                    .setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            previewButton.getDelegate()
                                    .setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two));//app_main_light_color_two
                            previewButton.setTextColor(AndroidUtils.getColor(R.color.white));
                        }
                    }
                } else {
                    dateLayout.setVisibility(View.GONE);
                    promptText.setVisibility(View.VISIBLE);
                    promptText.setText("未下载");
                }
            } else {
                dateLayout.setVisibility(View.GONE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText("未下载");
            }
            
            // Guests are sent to login with the current activity's simple name as the toPageName
            // extra. Other users get a delete prompt only when a task exists with status 7 or
            // ERROR. Returning false in every other case leaves the long press unconsumed.
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean handled = false;
                    if ("0".equals(userId)) {//游客
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("toPageName", activity.getClass().getSimpleName());
                        activity.startActivity(intent);
                        handled = true;
                    } else {
                        String qCode = currentSample.getQCode();
                        String tag = userId.concat(qCode);
                        DownloadTask downloadTask = OkDownload.getInstance().getTask(tag);
                        if (downloadTask != null) {
                            Progress progress = downloadTask.progress;
                            if (progress.status == 7
                                    || progress.status == Progress.ERROR) {
                                confirmDelete(downloadTask);
                                handled = true;
                            }
                        }
                    }
                    
                    return handled;
                }
            });
            // position here is already a sample index, so it goes to the listener as action 0
            // without any header subtraction.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        int p = position;
                        actionListener.onPositionChanged(0, p);
                    }
                }
            });
        }
        
        /**
         * Confirming removes the task, passing true, and rebinds this row, which then shows the
         * not-downloaded prompt. Cancelling does nothing.
         */
        private void confirmDelete(final DownloadTask task) {
            new PromptDialog(activity
                    , new ActionListener() {
                
                @Override
                public void onPrimary() {
                    task.remove(true);
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }
                
                @Override
                public void onSecondary() {
                
                }
            }).show();
        }
        
        
        @SuppressLint("CheckResult")
        private void onDownloadClick(View view) {
            handleDownloadClick(view);
        }
        
        /**
         * Decision order: a status-7 task goes to the presenter's click handling. A loading or
         * waiting task is paused. With no network, a tip is shown. On Wi-Fi, a download starts or
         * resumes. On any other connection, a confirmation dialog comes first.
         */
        private void handleDownloadClick(View v) {
            if (presenter == null)
                return;

            String bookCode = currentSample.getBookCode();
            String qCode = currentSample.getQCode();
            String tag = userId.concat(qCode);
            Progress progress = DownloadManager.getInstance().get(tag);
            // The Progress is read from DownloadManager by the same userId and question code tag
            // used for the OkDownload task.
            if (progress != null && progress.status == 7) {
                presenter.handleDownloadClick(v, progress, userId, listMode
                        , bookName, currentSample, getAdapterPosition(), source);
            } else if (progress != null && (progress.status == Progress.LOADING || progress.status == Progress.WAITING)) {
                presenter.pauseDownload(progress);
            } else if (NetworkUtils.isNetworkConnected()) {
                if (NetworkUtils.isWifiConnected()) {
                    // A paused download resumes from its stored url only if the sample's hash is
                    // empty or equals the hash kept in extra3. For example, a sample hash "a1"
                    // against a stored "a1" resumes, while a stored empty hash or "b2" goes to the
                    // presenter's click handling instead.
                    if (progress != null && progress.status == Progress.PAUSE) {
                        String fileHash = currentSample.getFileHash();
                        String storedFileHash = (String) progress.extra3;
                        //文件hash有变化
                        if (!TextUtils.isEmpty(fileHash)
                                && (TextUtils.isEmpty(storedFileHash)
                                || (!TextUtils.isEmpty(storedFileHash) && !fileHash.equals(storedFileHash)))) {
                            presenter.handleDownloadClick(v, progress, userId, listMode
                                    , bookName, currentSample, getAdapterPosition(), source);
                        } else {
                            presenter.startDownload(progress.url, currentSample
                                    , userId, getAdapterPosition(), listMode, bookName, source);
                        }
                    } else {
                        presenter.handleDownloadClick(v, progress, userId, listMode
                                , bookName, currentSample, getAdapterPosition(), source);
                    }
                } else {
                    showDownloadPrompt(v, progress, bookCode, qCode);
                }
            } else {
                showTip("请连接网络后再下载！");
            }
        }

        /**
         * commitNowAllowingStateLoss adds the dialog synchronously, even after the activity has
         * saved its state. The action listener is attached only after that add.
         */
        private void showDownloadPrompt(final View v, final Progress progress, String bookCode, String qCode) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            DownloadPromptDialog downloadDialog = new DownloadPromptDialog();
            fragmentTransaction.add(downloadDialog, "downloadpromptdialog");
            fragmentTransaction.commitNowAllowingStateLoss();
            downloadDialog.setOnActionEventListener(new ActionListener() {
                @Override
                public void onPrimary() {
                    // Confirming repeats the same paused-download and hash test used on Wi-Fi.
                    // Cancelling does nothing.
                    if (progress != null && progress.status == Progress.PAUSE) {
                        String fileHash = currentSample.getFileHash();
                        String storedFileHash = (String) progress.extra3;
                        //文件hash有变化
                        if (!TextUtils.isEmpty(fileHash)
                                && (TextUtils.isEmpty(storedFileHash)
                                || (!TextUtils.isEmpty(storedFileHash) && !fileHash.equals(storedFileHash)))) {
                            presenter.handleDownloadClick(v, progress, userId, listMode
                                    , bookName, currentSample, getAdapterPosition(), source);
                        } else {
                            presenter.startDownload(progress.url, currentSample
                                    , userId, getAdapterPosition(), listMode, bookName, source);
                        }
                    } else {
                        presenter.handleDownloadClick(v, progress, userId, listMode
                                , bookName, currentSample, getAdapterPosition(), source);
                    }
                }
                
                @Override
                public void onSecondary() {
                
                }
            });
        }
    }

    public void showTip(String message) {
        // Built on getActivity() from the base adapter, while showMessage uses the activity field.
        new TipDialogBuilder(getActivity())
                .setMessage(message)
                .show();
    }

    /**
     * The callback receives bookCode whenever the listening-training row or its button is tapped.
     */
    public void setOnSkipWXListener(StringResultCallback value) {
        skipWxListener = value;
    }
}
