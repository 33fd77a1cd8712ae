/*
 * List view over ListenTalkBean.TableBean rows, adding nothing to DataListView.
 */
package com.wh.listen.talk.pro.view;

import com.wh.listen.talk.bean.ListenTalkBean;
import com.gardavio.eng100.base.mvp.view.DataListView;

public interface ListenTalkListView extends DataListView<ListenTalkBean.TableBean> {
}
