/*
 * A view type that adds nothing beyond ProgressView's own methods.
 */
package com.gardavio.eng100.listentest.pro.sample.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface SampleBaseView extends ProgressView {
}
