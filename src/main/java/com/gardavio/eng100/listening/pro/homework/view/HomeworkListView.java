package com.gardavio.eng100.listening.pro.homework.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.listening.bean.HomeworkBean;

import java.util.List;

/**
 * Homework table view (HomeworkTablePresenter); type 0 is the first page, 1 a further page.
 */
public interface HomeworkListView extends ProgressView {

    void showTableList(int type, List<HomeworkBean.TableBean> list);

    void showTableError(int type, String msg);

    void loadUserInfo();

    void hideTableLoading();
}
