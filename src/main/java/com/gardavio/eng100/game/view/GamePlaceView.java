/*
 * Callbacks for a game screen with loading progress: a remainder, maximum level and entry flag,
 * the user's level results, a test list, or failure.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.game.bean.GameTestBean;

import java.util.List;

/**
 * @Package:com.gardavio.eng100.game.view
 * @ClassName: GamePlaceView
 */
public interface GamePlaceView extends LoadingView{
    void loadSuccess(String remainder, String maxLevel, boolean canEnter);

    void loadFailure(String msg);

    void loadUserResult(String ShowLevel, String userLevel, String harvest, String maxLevel);

    void loadGameTest(List<GameTestBean> gameTests);
}
