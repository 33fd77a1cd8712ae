/*
 * Reuses LoadDataView for ListenTalkBean.TableBean rows and adds no methods.
 */
package com.wh.listen.talk.pro.view;

import com.gardavio.eng100.base.mvp.view.LoadDataView;
import com.wh.listen.talk.bean.ListenTalkBean;

public interface ListenTalkView extends LoadDataView<ListenTalkBean.TableBean> {
}
