/*
 * Progress-aware listener told whenever the title, URL, path or body text changes.
 */
package com.wh.listen.special.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface SpecialInputListener extends ProgressView {

    void onTitleChanged(String title);

    void onUrlChanged(String url);

    void onPathChanged(String path);

    void onTextChanged(String text);
}
