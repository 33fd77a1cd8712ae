/*
 * Callbacks for a stage screen with loading progress: one overload gives a maximum level and key,
 * another a stage list; loadFailure gives a message.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.game.bean.StageInfo;

import java.util.List;

/**
 * @Package:com.gardavio.eng100.game.view
 * @ClassName: GameStageView
 */
public interface GameStageView extends LoadingView{
    void loadSuccess(int maxLevel,String key);
    void loadSuccess(List<StageInfo> stageInfos);
    void loadFailure(String msg);

}
