/*
 * Callbacks a loading screen receives for game messages: a hit-parade string, rank data, top
 * messages, further pages of messages, or a failure message.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.LoadingView;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;

/**
 * @Package:com.gardavio.eng100.game.view
 * @ClassName: GameMessageView
 */
public interface GameMessageView extends LoadingView {
    void loadSuccess(String hitParade);

    void loadFailure(String msg);

    void loadRankData(GameRank gameRank);

    void loadTopMessage(GameMessage gameMessage);

    void loadMoreMessage(GameMessage gameMessage);

}
