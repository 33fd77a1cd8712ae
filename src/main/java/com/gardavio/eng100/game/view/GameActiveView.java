/*
 * Callbacks a loading screen receives after a game-activation request: four string results on
 * success, or a failure message.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.LoadingView;

/**
 * @Package:com.gardavio.eng100.game.view
 * @ClassName: GameActiveView
 */
public interface GameActiveView extends LoadingView{

    void loadSuccess(String probe, String userState, String serverResult, String recordId);

    void loadFailure(String msg);
}
