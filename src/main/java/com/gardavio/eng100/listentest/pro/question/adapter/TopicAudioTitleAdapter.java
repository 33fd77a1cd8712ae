/*
 * Lists audio titles with a leading "All" row before one "Text n" row per table entry. The row
 * that matches audioIndex is highlighted and shows a wave indicator, which animates while isPlay
 * is true. audioIndex -1 picks the All row, and index n picks row n + 1 because row 0 is All.
 * setAudioIndex and setPlay only store state, so rows change on the next getView call.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.view.VoicePlayingView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public class TopicAudioTitleAdapter extends BaseAdapter {

    private List<SampleQuestionInfo.TableBean> sampleList;

    /**
     * -1 selects the All row; otherwise a zero-based index into sampleList, shown at row
     * audioIndex + 1.
     */
    private int audioIndex = -1;

    /**
     * Decides whether the highlighted row's wave animates or stays still; the wave stays visible
     * either way.
     */
    private boolean isPlay = true;

    public TopicAudioTitleAdapter(List<SampleQuestionInfo.TableBean> sampleList) {
        this.sampleList = sampleList;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    @Override
    public int getCount() {
        //第一个用来显示所有，所有加一
        return sampleList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Row 0 is the All row and has no table entry, so other rows map to sampleList index i -
        // 1.
        return i == 0 ? "" : sampleList.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio_title, viewGroup, false);
        }
        // No holder is kept, so the child views are looked up again on every call.
        TextView tvAudioTitle = view.findViewById(R.id.tvAudioTitle);
        VoicePlayingView voicePlayView = view.findViewById(R.id.voicePlayView);
        RelativeLayout rlAudioTitle = view.findViewById(R.id.rlAudioTitle);
        View viewLine = view.findViewById(R.id.viewLine);
        if (position == 0) {
            tvAudioTitle.setText("All");
        } else {
            // The first table entry is labelled "Text 1", matching its row position.
            tvAudioTitle.setText("Text " + String.valueOf(position));
        }
        if (audioIndex == -1) {
            if (position == 0) {
                tvAudioTitle.setTextColor(UIUtils.getColor(R.color.app_main_color));
                rlAudioTitle.setBackgroundColor(UIUtils.getColor(R.color.translate_color_88111111));
                viewLine.setBackgroundColor(UIUtils.getColor(R.color.translate));
                voicePlayView.setVisibility(View.VISIBLE);
                if (isPlay) {
                    voicePlayView.startWave();
                } else {
                    voicePlayView.stopWave();
                }
            } else {
                tvAudioTitle.setTextColor(UIUtils.getColor(R.color.white));
                rlAudioTitle.setBackgroundColor(UIUtils.getColor(R.color.translate));
                viewLine.setBackgroundColor(UIUtils.getColor(R.color.translate_color_99eeeeee));
                // Unselected rows stop and hide the wave so a reused view that was animating does
                // not keep animating.
                voicePlayView.stopWave();
                voicePlayView.setVisibility(View.GONE);
            }
        } else {
            // With audioIndex 2, row 3 ("Text 3") is highlighted.
            if (position == audioIndex + 1) {
                tvAudioTitle.setTextColor(UIUtils.getColor(R.color.app_main_color));
                rlAudioTitle.setBackgroundColor(UIUtils.getColor(R.color.translate_color_88111111));
                viewLine.setBackgroundColor(UIUtils.getColor(R.color.translate));
                voicePlayView.setVisibility(View.VISIBLE);
                if (isPlay) {
                    voicePlayView.startWave();
                } else {
                    voicePlayView.stopWave();
                }
            } else {
                tvAudioTitle.setTextColor(UIUtils.getColor(R.color.white));
                rlAudioTitle.setBackgroundColor(UIUtils.getColor(R.color.translate));
                viewLine.setBackgroundColor(UIUtils.getColor(R.color.translate_color_99eeeeee));
                voicePlayView.stopWave();
                voicePlayView.setVisibility(View.GONE);
            }
        }
        // Overrides the divider set above so the highlighted row (audioIndex + 1) and the row just
        // before it both get a clear divider. With audioIndex 2 that is rows 2 and 3; with -1 only
        // row 0 matches.
        if (position == audioIndex || position == audioIndex + 1) {
            viewLine.setBackgroundColor(UIUtils.getColor(R.color.translate));
        } else {
            viewLine.setBackgroundColor(UIUtils.getColor(R.color.translate_color_99eeeeee));
        }
        return view;
    }

    /**
     * Only stores the index and does not ask the list to redraw.
     */
    public void setAudioIndex(int audioIndex) {
        this.audioIndex = audioIndex;
    }
}
