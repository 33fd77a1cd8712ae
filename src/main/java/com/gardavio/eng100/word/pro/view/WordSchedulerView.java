/*
 * Scheduler callbacks: items arrive as a WordSchedulerInfo list, and the current position is shown
 * against the total size.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.word.bean.WordSchedulerInfo;

import java.util.List;

/**
 * 自学单词推送界面接口
 */

public interface WordSchedulerView extends MvpView {

    void showSchedule(int position, int size);

    void showScheduleItems(List<WordSchedulerInfo> items);
}
