/*
 * Feeds a RecyclerView home screen whose first row is a header and whose later rows are books. The
 * header holds an auto-playing banner, an optional small banner image, shortcut buttons and up to
 * three course images. The base adapter asks getItemTypeForPosition for a row type,
 * createHomeViewHolder inflates the matching layout, and bindHomeItem fills the row; book rows
 * read bookList at the adapter position minus the single header row. Taps go to the
 * ItemClickListener, with negative codes for header controls and the raw adapter position for
 * books, while banner taps start web, login or game screens directly. Each book row also runs
 * loadBookStatus, which looks up the stored answer record for that book and may replace the hint
 * text once the result arrives.
 */
package com.gardavio.eng100.listening.pro.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.db.model.AnswerRecord2;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.ui.PromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.ItemClickListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.glide.GlideImageLoader;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.main.view.MainActivity;
import com.gardavio.eng100.listening.pro.web.LoadBannerWebActivity;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.wh.listen.fullmarks.data2.CourseInfo;
import com.xy.banner.Banner;
import com.xy.banner.listener.OnBannerListener;
import com.xy.banner.Transformer;

import java.util.List;

/**
 * Keeps the four caller-supplied lists by reference, with no copy, so any change the caller makes
 * shows up on the next bind. Only the book list is handed to the base adapter.
 */
public class HomeListAdapter extends BaseRecyclerAdapter {
    /**
     * Measured once in the constructor and used as the full row width when sizing the small banner
     * image and the course images.
     */
    private final int screenWidth;
    private final List<BookInfo.TableBean> bookList;
    private final List<BannerInfo.TableBean> bannerList;
    private final List<SmallBannerInfo.TableBean> smallBannerList;
    private final List<CourseInfo> courseList;
    /**
     * Receives every tap this adapter forwards; release() sets it to null, and each click path
     * checks it for null before calling it.
     */
    private ItemClickListener homeItemClickListener;
    /**
     * Passed as the first argument to ListenDbHelper.query, and compared with "0" to choose
     * between the login screen and the game action; it stays empty until setLoginStatus is called.
     */
    private String loginStatus = "";

    public HomeListAdapter(AppCompatActivity activity, List<BannerInfo.TableBean> bannerList, List<SmallBannerInfo.TableBean> smallBanner, List<CourseInfo> courseList, List<BookInfo.TableBean> bookList, ItemClickListener homeItemClickListener) {
        super(activity, bookList);
        this.homeItemClickListener = homeItemClickListener;
        this.bannerList = bannerList;
        this.smallBannerList = smallBanner;
        this.courseList = courseList;
        this.bookList = bookList;
        screenWidth = ScreenUtils.getScreenWidth(activity);
    }

    /**
     * The small banner click handler reads this field when tapped, so new values apply to existing
     * rows at once. Hints already set by loadBookStatus keep the result of their earlier query.
     */
    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    @Override
    protected void initialize() {
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createHomeViewHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(BaseViewHolder holder, int position) {
        bindHomeItem((HomeViewHolder) holder, position);
    }

    /**
     * Branches only on the header type -1; every other type, including the split type -2, is bound
     * as the book at pos - 1 because the header occupies position 0. The header branch
     * re-registers all of its listeners and restarts the banner on each bind.
     */
    public void bindHomeItem(HomeViewHolder holder, int pos) {
        int itemViewType = getItemViewType(pos);
        if (itemViewType == -1) {
            //设置轮播常用api
            holder.banner.setImages(bannerList); //设置图片URL集合
            holder.banner.setBannerAnimation(Transformer.DEFAULT);//设置banner切换效果
            holder.banner.setIndicatorGravity(0);//设置指示器的位置
            holder.banner.setDelayTime(3000);//设置轮播时间
            holder.banner.setBannerStyle(2);//设置指示器样式
            //设置图片加载器
            holder.banner.setImageLoader(new GlideImageLoader());
            //自动轮播
            holder.banner.setAutoPlay(true);
            // Started only after images, transition, delay, style and loader are set, so the
            // banner runs with the current bannerList contents.
            holder.banner.start();

            // 点击事件
            holder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void onBannerClick(int position) {
                    // position indexes bannerList directly. A banner whose link URL is null or
                    // empty does nothing when tapped.
                    BannerInfo.TableBean info = bannerList.get(position);
                    String url = info.getLinkUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), LoadBannerWebActivity.class);
                        intent.putExtra("url", url);
                        String barInfo = info.getBarInfo();
                        // The bar info extra is added only when present, so the web screen sees it
                        // as absent rather than as an empty string.
                        if (!TextUtils.isEmpty(barInfo)) {
                            intent.putExtra("barInfo", barInfo);
                        }
                        getActivity().startActivity(intent);
                    }
                }
            });

            // 加载小图banner
            if (smallBannerList != null && smallBannerList.size() > 0) {
                holder.smallBannerLayout.setVisibility(View.VISIBLE);

                // Only the first small banner entry is ever shown, and the click handler below
                // reads that same first entry again.
                SmallBannerInfo.TableBean smallBannerInfo = smallBannerList.get(0);
                holder.smallImage.setScaleType(ImageView.ScaleType.FIT_XY);

                com.gardavio.eng100.base.utils.glide.GlideApp.with(AndroidUtils.getAppContext())
                        .asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .load(ApiUrls.prependBaseUrl(smallBannerInfo.getImgUrl()))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The image spans the row minus one x10 margin on each side. For
                                // example, with screenWidth 1080 and x10 of 30 px, image_width is
                                // 1020; a 600x200 bitmap then gives a ratio of 1.7 and a height of
                                // 340.
                                int image_width = screenWidth - 2 * AndroidUtils.getDimensionPixelSize(R.dimen.x10);
                                // Multiplying by 1.0f keeps the division in floating point;
                                // integer division would round most ratios down to 0 or 1.
                                float ratio = (image_width / (resource.getWidth() * 1.0f));
                                float image_height = ratio * resource.getHeight();

                                ViewGroup.LayoutParams params = holder.smallImage.getLayoutParams();
                                params.width = image_width;
                                // Math.ceil rounds the scaled height up, so a fractional result
                                // such as 339.2 becomes 340 rather than being cut to 339.
                                params.height = (int) Math.ceil(image_height);
                                holder.smallImage.requestLayout();

                                holder.smallImage.setImageBitmap(resource);
                            }
                        });
                holder.smallImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SmallBannerInfo.TableBean smallBannerInfo = smallBannerList.get(0);
                        String linkUrl = smallBannerInfo.getLinkUrl();
                        // A null or empty link becomes "" so that trim() and toLowerCase() below
                        // never run on null. As a result, keyword matching ignores case and
                        // surrounding spaces, so " Login" matches "login".
                        if (TextUtils.isEmpty(linkUrl)) {
                            linkUrl = "";
                        }
                        linkUrl = linkUrl.trim().toLowerCase();
                        // The link type must be a decimal string, since Integer.valueOf throws
                        // NumberFormatException otherwise. Values other than 1 or 2 make the tap
                        // do nothing.
                        int link_type = Integer.valueOf(smallBannerInfo.getLinkType());
                        if (link_type == 1) {
                            Intent intent = new Intent(getActivity(), LoadBannerWebActivity.class);
                            intent.putExtra("url", linkUrl);
                            String barInfo = smallBannerInfo.getBarInfo();
                            if (!TextUtils.isEmpty(barInfo)) {
                                intent.putExtra("barInfo", barInfo);
                            }
                            getActivity().startActivity(intent);
                        } else if (link_type == 2) {
                            // For type 2 the link is a keyword, not a URL. With "login", a login
                            // status of "0" opens LoginActivity and any other status starts the
                            // game action; with "unlogin", the game action starts whatever the
                            // status is.
                            if ("login".equals(linkUrl)) {
                                if ("0".equals(loginStatus)) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.putExtra("toPageName", MainActivity.class.getSimpleName());
                                    getActivity().startActivity(intent);
                                } else {
                                    Intent mIntent = new Intent();
                                    mIntent.addCategory("");
                                    mIntent.addCategory("game");
                                    // The action and both categories must match an installed
                                    // intent filter; startActivity throws
                                    // ActivityNotFoundException when nothing resolves.
                                    mIntent.setAction("com.gardavio.eng100.intent.action.game.start");
                                    getActivity().startActivity(mIntent);
                                }
                            } else if ("unlogin".equals(linkUrl)) {
                                Intent mIntent = new Intent();
                                mIntent.addCategory("");
                                mIntent.addCategory("game");
                                mIntent.setAction("com.gardavio.eng100.intent.action.game.start");
                                getActivity().startActivity(mIntent);
                            }
                        }
                    }
                });
            } else {
                holder.smallBannerLayout.setVisibility(View.GONE);
            }

            //ST/ZT按钮点击事件
            holder.stLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Header controls report fixed negative codes: -1 to -6 for these buttons and
                    // -9 to -11 for the course images. This keeps them apart from book rows, whose
                    // positions are 1 or more.
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -1);
                    }
                }
            });

            holder.ztLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -2);
                    }
                }
            });

            // Hidden on every bind, yet it still receives the listener that reports -3.
            holder.tlzxLayout.setVisibility(View.GONE);
            holder.tlzxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -3);
                    }
                }
            });
            holder.tszxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -4);
                    }
                }
            });
            holder.zyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -5);
                    }
                }
            });
            holder.chLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -6);
                    }
                }
            });

            //加载满分课程
            if (courseList != null && courseList.size() > 0) {
                holder.fullMarksLayout.setVisibility(View.VISIBLE);

                int courseCount = courseList.size();
                // Every loadCourseImage call in one case gets the same count, which sets each
                // image's share of the row width. A list longer than three matches no case, so the
                // section stays visible but no image is loaded.
                switch (courseCount) {
                    case 3:
                        loadCourseImage(3, courseList.get(0), holder.fullMarksOne);
                        loadCourseImage(3, courseList.get(1), holder.fullMarksTwo);
                        loadCourseImage(3, courseList.get(2), holder.fullMarksThree);
                        holder.fullMarksOne.setVisibility(View.VISIBLE);
                        holder.fullMarksTwo.setVisibility(View.VISIBLE);
                        holder.fullMarksThree.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        loadCourseImage(2, courseList.get(0), holder.fullMarksOne);
                        loadCourseImage(2, courseList.get(1), holder.fullMarksTwo);

                        // With two courses, the second image's right margin is set to zero so the
                        // pair ends flush with the row. The cast requires the image's parent to be
                        // a LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.fullMarksTwo.getLayoutParams();
                        params.rightMargin = 0;
                        holder.fullMarksTwo.requestLayout();
                        holder.fullMarksOne.setVisibility(View.VISIBLE);
                        holder.fullMarksTwo.setVisibility(View.VISIBLE);
                        holder.fullMarksThree.setVisibility(View.GONE);
                        break;
                    case 1:
                        loadCourseImage(1, courseList.get(0), holder.fullMarksOne);

                        // With one course, the first image's right margin is set to zero in the
                        // same way, and the other two slots are hidden.
                        LinearLayout.LayoutParams firstParams = (LinearLayout.LayoutParams) holder.fullMarksOne.getLayoutParams();
                        firstParams.rightMargin = 0;
                        holder.fullMarksOne.requestLayout();
                        holder.fullMarksOne.setVisibility(View.VISIBLE);
                        holder.fullMarksTwo.setVisibility(View.GONE);
                        holder.fullMarksThree.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.fullMarksLayout.setVisibility(View.GONE);
            }

            // 点击图片事件
            holder.fullMarksOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These listeners are attached even when the course section or a single slot
                    // is GONE; they report -9, -10 and -11 for the first to the third slot.
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -9);
                    }
                }
            });

            holder.fullMarksTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -10);
                    }
                }
            });

            holder.fullMarksThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (homeItemClickListener != null) {
                        homeItemClickListener.onItemClick(view, -11);
                    }
                }
            });

        } else {
            // pos - 1 skips the header row, so adapter position 1 maps to the first book.
            BookInfo.TableBean book = bookList.get(pos - 1);
            //最近做题的日期
            String lastAnswerDate = book.getAnswerDate();
            //获取上一次做题数
            String lastNum = book.getAnsweredCount();
            // 设置书对应的原本数据
            holder.bindBook(pos);

            String cover = book.getPicture();
            //标题
            holder.bookTitle.setText(book.getBookName());
            holder.scheduleText.setText(book.getSubjectCount());
            holder.progressText.setText(lastNum);

            //设置按从未开始答题设置(提示)
            String isAnswered = book.getIsAnswered();
            String titleText = book.getTitleText();
            // Boolean.valueOf is true only for "true", ignoring case, so null, "1" or any other
            // value shows the default prompt. loadBookStatus may replace the hint set here later.
            if (Boolean.valueOf(isAnswered)) {
                if (!TextUtils.isEmpty(titleText)) {
                    holder.bookHint.setText("" + titleText);
                } else {
                    holder.bookHint.setText("还未开始答题，赶紧开始吧！");
                }
            } else {
                holder.bookHint.setText("还未开始答题，赶紧开始吧！");
            }

            String purchase = book.getPurchased();
            // The pay layout is shown only when purchased is exactly "1"; null and every other
            // value hide it.
            if ("1".equals(purchase)) {
                holder.payLayout.setVisibility(View.VISIBLE);
            } else {
                holder.payLayout.setVisibility(View.GONE);
            }

            //图标
            if (!TextUtils.isEmpty(cover)) {
                // Loads the cover at the x75 by x98 size with a 300 ms cross-fade. The request is
                // skipped when the cover string is empty.
                GlideApp.with(getActivity())
                        .asDrawable()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                        .override(AndroidUtils.getDimensionPixelSize(R.dimen.x75), AndroidUtils.getDimensionPixelSize(R.dimen.x98))
                        .load(ApiUrls.prependBaseUrl(cover))
                        .into(holder.bookImage);
            }
            // Started after the synchronous bind, so its result overrides the hint set above
            // whenever a record with answer data exists.
            loadBookStatus(book, holder);
        }
    }

    @Override
    public int getItemTypeForPosition(int position) {
        // Position 0 is always the header, whatever the lists hold.
        if (position == 0) {
            return -1;
        }

        int pos = position - 1;
        // 已购买的最后一本书之后插入分隔项
        if ("1".equals(bookList.get(pos).getPurchased()) && pos < bookList.size() - 1 && "0".equals(bookList.get(pos + 1).getPurchased())) {
            return -2;
        }

        return 0;
    }

    @Override
    public boolean hasFooter() {
        // A footer row is always present, and getFooterText supplies its empty text.
        return true;
    }

    @Override
    public String getFooterText() {
        return "";
    }

    @Override
    public int getHeaderCount() {
        // Exactly one header row, which is why book indices are position - 1 throughout this
        // class.
        return 1;
    }

    public HomeViewHolder createHomeViewHolder(ViewGroup parent, int viewTye) {
        View v = null;
        // Maps each row type to its layout. HomeViewHolder looks up the view ids of all three
        // layouts, so any field whose id is missing from the inflated one is null.
        if (viewTye == -1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_top, parent, false);
        } else if (viewTye == -2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list_split, parent, false);
        } else if (viewTye == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_list, parent, false);
        }
        HomeViewHolder vh = new HomeViewHolder(v);
        return vh;
    }

    @Override
    public void release() {
        // Clears the same list objects the caller passed in, so the caller's lists are emptied
        // too. The small banner and course lists are not cleared.
        super.release();
        if (bannerList != null) {
            bannerList.clear();
        }

        if (bookList != null) {
            bookList.clear();
        }
        this.homeItemClickListener = null;
    }

    /**
     * One holder class serves the header, split and book layouts. Because findViewById returns
     * null for ids that are not in the inflated layout, only the fields of the current row's
     * layout can be used.
     */
    public class HomeViewHolder extends BaseViewHolder {
        RelativeLayout stLayout, ztLayout, tszxLayout, zyLayout, chLayout, tlzxLayout;
        Banner banner;
        ImageView smallImage;
        RoundedImageView fullMarksOne, fullMarksTwo, fullMarksThree;
        LinearLayout smallBannerLayout, fullMarksLayout;

        RoundedImageView bookImage;
        // 书名
        TextView bookTitle;
        // 题目的进度 pb中
        ProgressBar bookProgress;
        // 书的提示/介绍
        TextView bookHint;
        //星星图标
        ImageView starImage;
        //完成题目的数
        TextView progressText;
        //中间的横线
        TextView lineText;
        //总数
        TextView scheduleText;
        //进入的箭头
        ImageView intoImage;
        //是否购买了
        RelativeLayout payLayout;
        //最外层的容器
        ConstraintLayout container;

        // 书籍数据临时对应的原始数据
        private BookInfo.TableBean currentBook;

        /**
         * Valid only after bindBook has run; before that, currentBook is null.
         */
        public String getBookCode() {
            return currentBook.getBookCode();
        }

        /**
         * Looks up every view id of every row layout, so a single constructor serves all row
         * types.
         */
        public HomeViewHolder(View itemView) {
            super(itemView);

            //按钮
            stLayout = itemView.findViewById(R.id.rlST);
            ztLayout = itemView.findViewById(R.id.rlZT);
            tszxLayout = itemView.findViewById(R.id.rltszx);
            zyLayout = itemView.findViewById(R.id.rlZY);
            chLayout = itemView.findViewById(R.id.rlCH);
            tlzxLayout = itemView.findViewById(R.id.rltlzx);

            //banner轮播图
            banner = itemView.findViewById(R.id.banner);
            smallImage = itemView.findViewById(R.id.smallImageView);
            fullMarksOne = itemView.findViewById(R.id.fullMarksOneImageView);
            fullMarksTwo = itemView.findViewById(R.id.fullMarksTwoImageView);
            fullMarksThree = itemView.findViewById(R.id.fullMarksThreeImageView);

            smallBannerLayout = itemView.findViewById(R.id.llSmallBanner);
            fullMarksLayout = itemView.findViewById(R.id.llFullMarks);

            //书的内容
            bookImage = itemView.findViewById(R.id.item_img_book);
            bookTitle = itemView.findViewById(R.id.item_book_title);
            bookProgress = itemView.findViewById(R.id.book_progress);
            bookHint = itemView.findViewById(R.id.item_book_hint);
            starImage = itemView.findViewById(R.id.image_star);
            progressText = itemView.findViewById(R.id.tv_book_progress);
            lineText = itemView.findViewById(R.id.tv_book_line);
            scheduleText = itemView.findViewById(R.id.tv_book_schedule);
            intoImage = itemView.findViewById(R.id.imageInto);
            payLayout = itemView.findViewById(R.id.rlPay);
            container = itemView.findViewById(R.id.consContainer);
        }

        /**
         * 将book中的数据填入到布局中
         *
         * @param position
         */
        public void bindBook(final int position) {
            // 设置初始值
            currentBook = bookList.get(position - 1);
            // 设置点击事件
            container.setOnLongClickListener(new View.OnLongClickListener() {

                // Reads currentBook when pressed, so a reused holder always acts on the book it
                // was most recently bound to.
                @Override
                public boolean onLongClick(View v) {
                    String bookCode = currentBook.getBookCode();
                    final DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                    // Deletion is offered only for a task whose progress status equals 7.
                    // Returning true consumes the long press so no click follows; returning false
                    // lets the touch end as an ordinary click.
                    if (task != null && task.progress.status == 7) {
                        confirmDelete(task);
                        return true;
                    }
                    return false;
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (homeItemClickListener != null) {
                        // The position passed on includes the header offset, so the matching book
                        // index is position - 1.
                        homeItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        private void confirmDelete(final DownloadTask task) {
            // 需要弹dialog,提示用户是否删除。
            new PromptDialog(getActivity(), new ActionListener() {
                @Override
                public void onPrimary() {
                    // Removes the download task with remove(true), then deletes the folder at
                    // AppUtils.getBookPath for the current book, then asks the adapter to rebind
                    // this one row.
                    task.remove(true);
                    IOUtils.delFileOrFolder(AppUtils.getBookPath(currentBook.getBookCode()));
                    // getAdapterPosition is read at the moment of confirmation, so it targets the
                    // row's current place even if items moved after the long press.
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onSecondary() {
                }
            }).show();
        }

        //弹窗提示
        public void showTip(String msg) {
            // Builds a message-only tip dialog on the adapter's activity and shows it at once.
            TipDialogBuilder builder = new TipDialogBuilder(getActivity());
            builder.setMessage(msg).show();
        }
    }

    private void loadCourseImage(final int count, CourseInfo course, final RoundedImageView view) {
        // The try covers only building and starting the Glide request; onResourceReady runs later,
        // outside this block, so exceptions thrown there are not caught here.
        try {
            com.gardavio.eng100.base.utils.glide.GlideApp.with(AndroidUtils.getAppContext())
                    .asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(course.getPicture())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Reserves count + 1 gaps of x10. For example, with count 3,
                            // screenWidth 1080 and x10 of 30 px, image_width = 1080 - 4*30 = 960;
                            // one slot is 960/3 = 320, so a 400x200 bitmap gives a ratio of 0.8
                            // and a height of 160.
                            int dimens = count + 1;
                            int image_width = screenWidth - dimens * AndroidUtils.getDimensionPixelSize(R.dimen.x10);
                            float ratio = (image_width / (count * 1.0f)) / (resource.getWidth() * 1.0f);
                            float image_height = ratio * resource.getHeight();

                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            // The width assigned is the whole image_width, while the height is
                            // scaled from one slot's share of it.
                            params.width = image_width;
                            params.height = (int) Math.ceil(image_height);
                            view.requestLayout();

                            // The bitmap is set only after the layout params change, in the same
                            // callback, so the image and its new size arrive together.
                            view.setRoundedBitmap(resource, AndroidUtils.getDimensionPixelSize(R.dimen.x10), 15);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBookStatus(final BookInfo.TableBean bookInfo, final HomeViewHolder holder) {
        RxHelper.subscribeActivitySimple(emitter -> {
            //根据bookCode（书编号）答题模式 ，查询答题数据
            AnswerRecord2 data = ListenDbHelper.query(loginStatus, bookInfo.getBookCode(), "", "", "", "");
            if (data != null) {
                emitter.onNext(data);
            }
        }, new ProgressObserver() {
            @Override
            public void onNext(Object o) {
                // Delegates to updateStatus, which calls ProgressObserver's own onNext before it
                // touches the view.
                updateStatus((AnswerRecord2) o);
            }

            //书的状态
            public void updateStatus(AnswerRecord2 data) {
                super.onNext(data);
                // Guards against a null record, although the emitter above never sends one.
                if (data == null) {
                    return;
                }

                //获取答题备注
                String remark = data.getRemark();
                //获取答题数据
                String answerData = data.getAnswerData();
                // A record with empty answer data leaves the hint from bindHomeItem unchanged.
                // Otherwise the remark is used first, then the book's titleText, then the default
                // prompt.
                if (!TextUtils.isEmpty(answerData)) {
                    if (!TextUtils.isEmpty(remark)) {
                        holder.bookHint.setText("" + remark);
                    } else {
                        String titleText = bookInfo.getTitleText();
                        if (!TextUtils.isEmpty(titleText)) {
                            holder.bookHint.setText("" + titleText);
                        } else {
                            holder.bookHint.setText("还未开始答题，赶紧开始吧！");
                        }
                    }
                }
            }
        }, getActivity());
    }
}
