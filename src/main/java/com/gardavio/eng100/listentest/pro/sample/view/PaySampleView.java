/*
 * Adds no methods, so implementers get only the `LoadingView` callbacks.
 */
package com.gardavio.eng100.listentest.pro.sample.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

public interface PaySampleView extends LoadingView {
}
