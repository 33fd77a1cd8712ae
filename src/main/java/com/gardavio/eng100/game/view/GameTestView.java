/*
 * Game test screen contract: loading, errors, the GameTestBean list, a string-typed result, and
 * whether a user's game-mode result was saved.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.game.bean.GameTestBean;

import java.util.List;

public interface GameTestView extends ProgressView {

    public void showError(String message);

    public void showTests(List<GameTestBean> tests);

    public void showResult(String user_id, String erroIds, String score, String gameModel);

    void showSaveResult(String user_id, String gameModel, boolean isSaved);

}
