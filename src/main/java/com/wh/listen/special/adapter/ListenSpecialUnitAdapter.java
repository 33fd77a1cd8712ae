/*
 * Lists listening units and styles each row by whether its download is finished and current. A
 * unit's download task is looked up in OkDownload under the key userId+unitCode. A finished,
 * current download shows the score or a "not practised" label; a click goes to the item click
 * listener, and a long press offers to delete the download. Any other row shows a download prompt,
 * a green title, and a click that sends code 1 with the position to the PositionListener.
 * setUserId must be called before any row binds, and setWorkId before freshness checks matter.
 */
package com.wh.listen.special.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter;
import com.gardavio.eng100.base.ui.PromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.special.files.ListenSpecialFiles;

import java.util.List;

public class ListenSpecialUnitAdapter extends BaseRecyclerAdapter {
    /**
     * Used to build download task keys and file paths; a value of "0" is treated as not logged in
     * on long press.
     */
    private String userId;
    /**
     * Passed to ListenSpecialFiles.isFileUpToDate as the last path segment of the checked file.
     */
    private String workId;

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createUnitHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(@NonNull BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindUnitHolder((UnitViewHolder) holder, position);
    }

    public ListenSpecialUnitAdapter(AppCompatActivity activity, List<ListenSpecialUnit.TableBean> list) {
        super(activity, list);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    @Override
    protected void initialize() {

    }

    public UnitViewHolder createUnitHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listen_special_sample, parent, false);
        return new UnitViewHolder(view);
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public String getFooterText() {
        return "没有更多";
    }

    public void bindUnitHolder(@NonNull UnitViewHolder holder, int position) {
        holder.bindItem(position);
    }

    /**
     * One holder is reused across units, so every bind must reset visibility, colours, sizes and
     * listeners for both branches.
     */
    class UnitViewHolder extends BaseViewHolder {
        TextView titleText;
        TextView scoreText;
        RelativeLayout scoreLayout;
        ConstraintLayout itemContainer;
        ImageView downloadIcon;
        TextView downloadPromptText;
        ListenSpecialUnit.TableBean unit;
        float defaultScoreTextSize;

        public UnitViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvSampleTitle);
            scoreText = itemView.findViewById(R.id.tvScore);
            scoreLayout = itemView.findViewById(R.id.rlScore);
            itemContainer = itemView.findViewById(R.id.consContainer);
            downloadIcon = itemView.findViewById(R.id.imageDownload);
            downloadPromptText = itemView.findViewById(R.id.tvDownloadPrompt);
            // The layout's original size is captured before any bind changes it, so answered rows
            // can restore it after a smaller "not practised" size was applied.
            defaultScoreTextSize = scoreText.getTextSize();
        }

        public void bindItem(int position) {
            unit = (ListenSpecialUnit.TableBean) getItems().get(position);
            boolean isAnswered = Boolean.valueOf(unit.getIsAnswered());
            titleText.setText(unit.getUnitName());
            // This throws if setUserId was never called, because concat is called on null. For
            // example, userId "12" and unit code "U3" give the key "12U3".
            String taskId = userId.concat(unit.getUnitCode());
            final DownloadTask task = OkDownload.getInstance().getTask(taskId);

            // Only a task whose status is FINISH counts as downloaded; a missing or unfinished
            // task goes to the else branch.
            if (task != null && task.progress.status == Progress.FINISH) {
                String fileHash = (String) task.progress.extra3;
                // A finished download is treated as stale when the unit has a server hash, the
                // local file is not up to date for this workId, and the hash stored in the task's
                // extra3 is empty or differs from the unit's.
                if (!TextUtils.isEmpty(unit.getFileHash())
                        && (!ListenSpecialFiles.isFileUpToDate(userId, unit.getUnitCode(), workId)
                        && (TextUtils.isEmpty(fileHash)
                        || (!TextUtils.isEmpty(fileHash)
                        && !unit.getFileHash().equals(fileHash)))
                        || task.progress.status == Progress.ERROR)) {
                    // The stale task is removed with true, which asks OkDownload to delete its
                    // downloaded file as well. The row is then styled like an undownloaded one.
                    task.remove(true);
                    downloadIcon.setVisibility(View.VISIBLE);
                    titleText.setTextColor(AndroidUtils.getColor(R.color.text_color_green));
                    itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onPositionChanged(1, position);
                            }
                        }
                    });

                } else {

                    itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getItemClickListener() != null) {
                                // The position is read at click time through getAdapterPosition
                                // rather than taken from bind time.
                                getItemClickListener().onItemClick(itemContainer, getAdapterPosition());
                            }
                        }
                    });

                    itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            boolean result = false;
                            // A user id of "0" opens the login screen, naming the current
                            // activity's simple class name as toPageName. The long press then
                            // returns false.
                            if ("0".equals(userId)) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                intent.putExtra("toPageName", getActivity().getClass().getSimpleName());
                                getActivity().startActivity(intent);
                            } else {
                                // This reads the unit held by the holder at press time, which is
                                // the one most recently bound, and looks its task up again.
                                String unitCode = UnitViewHolder.this.unit.getUnitCode();
                                String taskId = userId.concat(unitCode);
                                DownloadTask task = OkDownload.getInstance().getTask(taskId);
                                // Deletion is offered, and the long press is consumed, only when
                                // the task's status equals 7.
                                if (task != null && task.progress.status == 7) {
                                    confirmDeleteDownload(task);
                                    result = true;
                                }
                            }
                            return result;
                        }
                    });
                    downloadIcon.setVisibility(View.GONE);
                    scoreText.setVisibility(View.VISIBLE);
                    downloadPromptText.setVisibility(View.GONE);
                    // The rate is shown with at most two decimals and a "%" suffix.
                    String rightRate = NumberFormatUtils.formatNumericString(unit.getRightRate());
                    if (!isAnswered) {
                        // Unanswered units show the "not practised" label at the smaller x11 pixel
                        // size; answered ones restore the default size captured in the
                        // constructor.
                        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x11));
                        scoreText.setText("未练习");
                    } else {
                        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultScoreTextSize);
                        scoreText.setText(rightRate + "%");
                    }

                    titleText.setTextColor(AndroidUtils.getColor(R.color.text_color_888));
                }
            } else {
                titleText.setTextColor(AndroidUtils.getColor(R.color.text_color_green));
                // The long-press listener is cleared so a recycled holder from a downloaded row
                // cannot offer deletion here.
                itemContainer.setOnLongClickListener(null);
                // Unanswered units show the download icon and prompt. Answered ones hide them and
                // show the formatted rate as a percentage.
                if (!isAnswered) {
                    downloadIcon.setVisibility(View.VISIBLE);
                    scoreText.setVisibility(View.GONE);
                    downloadPromptText.setVisibility(View.VISIBLE);
                } else {
                    downloadIcon.setVisibility(View.GONE);
                    scoreText.setVisibility(View.VISIBLE);
                    downloadPromptText.setVisibility(View.GONE);
                    String rightRate = NumberFormatUtils.formatNumericString(unit.getRightRate());
                    scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultScoreTextSize);
                    scoreText.setText(rightRate + "%");
                }

                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onPositionChanged(1, position);
                        }
                    }
                });

            }
        }

        /**
         * Asks for confirmation before deleting; choosing the secondary action does nothing.
         */
        private void confirmDeleteDownload(final DownloadTask task) {
            PromptDialog dialog = new PromptDialog(getActivity(), new ActionListener() {
                @Override
                public void onPrimary() {
                    // Removes the task and its file, then deletes the whole per-user unit folder.
                    // The row is then rebound so it reflects the task's new state.
                    task.remove(true);
                    IOUtils.delFileOrFolder(ListenSpecialFiles.getUnitDownloadPath(userId, unit.getUnitCode()));
                    notifyItemRangeChanged(getAdapterPosition(), 1);
                }

                @Override
                public void onSecondary() {

                }
            });
            dialog.show();
        }
    }

    /**
     * May be null; every click path checks for null before sending code 1.
     */
    private PositionListener actionListener;

    public void setOnClickActionListener(PositionListener actionListener){
        this.actionListener=actionListener;
    }

}
