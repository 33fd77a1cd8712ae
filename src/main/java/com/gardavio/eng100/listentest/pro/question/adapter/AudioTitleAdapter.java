/*
 * Builds a title list whose row 0 is "All" and whose rows 1..n are "Text n", each mapped to tables
 * entry n-1. One row is highlighted with the main colour, a dark background and a visible wave
 * view: row 0 when selectedIndex is -1, otherwise row selectedIndex+1. The playing flag decides
 * whether that row's wave animates. The setters only store state, so the caller must refresh the
 * list to see a change.
 */
package com.gardavio.eng100.listentest.pro.question.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.VoicePlayingView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.SampleQuestionInfo;

import java.util.List;

public class AudioTitleAdapter extends BaseAdapter {
    private List<SampleQuestionInfo.TableBean> tables;
    /**
     * Zero-based index into tables, or -1 when "All" is selected; row positions are one higher.
     */
    private int selectedIndex = -1;
    /**
     * Starts true, so the highlighted row animates until setPlaying(false) is called.
     */
    private boolean playing = true;

    public AudioTitleAdapter(List<SampleQuestionInfo.TableBean> list) {
        tables = list;
    }


    public void setPlaying(boolean isPlaying) {
        this.playing = isPlaying;
    }

    @Override
    public int getCount() {
        // One extra row for the leading "All" entry, so an empty tables list still yields one row.
        return tables.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // For example, position 3 returns tables.get(2); position 0 has no table and returns an
        // empty string.
        return i == 0 ? "" : tables.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_audio_title,
                    viewGroup, false);
        }
        // No holder is used here, so these four lookups run on every bind.
        TextView title = view.findViewById(R.id.tvAudioTitle);
        VoicePlayingView playView = view.findViewById(R.id.voicePlayView);
        RelativeLayout container = view.findViewById(R.id.rlAudioTitle);
        View line = view.findViewById(R.id.viewLine);
        if (position == 0) {
            title.setText("All");
        } else {
            // Position equals the table index plus one, so "Text 1" is tables entry 0.
            title.setText("Text ".concat(String.valueOf(position)));
        }
        if (selectedIndex == -1) { //未选择单个音频
            if (position == 0) {
                title.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                container.setBackgroundColor(AndroidUtils
                        .getColor(R.color.translate_color_88111111));
                line.setBackgroundColor(AndroidUtils
                        .getColor(R.color.translate));
                playView.setVisibility(View.VISIBLE);
                if (playing) {
                    playView.startWave();
                } else {
                    playView.stopWave();
                }
            } else {
                title.setTextColor(AndroidUtils.getColor(R.color.white));
                container.setBackgroundColor(AndroidUtils
                        .getColor(R.color.translate));
                line.setBackgroundColor(AndroidUtils
                        .getColor(R.color.translate_color_99eeeeee));
                // The wave is stopped before hiding because a recycled view may still be animating
                // from a highlighted row.
                playView.stopWave();
                playView.setVisibility(View.GONE);
            }
        } else { //单个音频播放状态
            // For example, selectedIndex 0 highlights position 1 ("Text 1") and leaves "All"
            // plain.
            if (position == selectedIndex + 1) {
                title.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
                container.setBackgroundColor(AndroidUtils
                        .getColor(R.color.translate_color_88111111));
                line.setBackgroundColor(AndroidUtils
                        .getColor(R.color.translate));
                playView.setVisibility(View.VISIBLE);
                if (playing) {
                    playView.startWave();
                } else {
                    playView.stopWave();
                }
            } else {
                title.setTextColor(AndroidUtils.getColor(R.color.white));
                container.setBackgroundColor(AndroidUtils
                        .getColor(R.color.translate));
                line.setBackgroundColor(AndroidUtils
                        .getColor(R.color.translate_color_99eeeeee));
                playView.stopWave();
                playView.setVisibility(View.GONE);
            }
        }
        // This overrides the divider colours set in the branches above. The highlighted row and
        // the row directly before it get a transparent divider. With selectedIndex 2, rows 2 and 3
        // are transparent. With -1, only row 0 matches, because position is never -1.
        if (position == selectedIndex || position == selectedIndex + 1) {
            line.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        } else {
            line.setBackgroundColor(AndroidUtils.getColor(R.color.translate_color_99eeeeee));
        }
        return view;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
