/*
 * List view contract whose rows are ListenSpecialSample.TableBean items; it adds nothing to
 * DataListView.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.mvp.view.DataListView;
import com.wh.listen.special.bean.ListenSpecialSample;

public interface SpecialSampleView extends DataListView<ListenSpecialSample.TableBean> {
}
