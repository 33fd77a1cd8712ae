/*
 * Callbacks a loading screen receives after sharing a result: a success flag or a failure message.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

/**
 * @Package:com.gardavio.eng100.game.view
 * @ClassName: ShareResultView
 */
public interface ShareResultView extends LoadingView{
    void loadSuccess(boolean success);
    void loadFailure(String msg);
}
