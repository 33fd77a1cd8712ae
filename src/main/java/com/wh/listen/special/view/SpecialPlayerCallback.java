/*
 * Progress-aware player callback that can show a message and switch a loading state on or off.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface SpecialPlayerCallback extends ProgressView {

    void showMessage(String message);

    void setLoading(boolean loading);
}
