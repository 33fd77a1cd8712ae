/*
 * List view over ListenTalkSampleBean.TableBean rows, adding nothing to DataListView.
 */
package com.wh.listen.talk.pro.view;

import com.wh.listen.talk.bean.ListenTalkSampleBean;
import com.gardavio.eng100.base.mvp.view.DataListView;

public interface ListenTalkSampleView extends DataListView<ListenTalkSampleBean.TableBean> {
}
