/*
 * Game info screen callbacks: loading, errors, a GameMessage and its update, a notice string, and
 * a GameRank.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;

public interface GameInfoView extends ProgressView {

    void showError(String message);

    void showMessage(GameMessage message);

    void showNotice(String notice);

    void showMessageUpdate(GameMessage message);

    void showRank(GameRank message);

}
