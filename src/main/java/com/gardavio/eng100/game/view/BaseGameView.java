/*
 * Game screen contract: loading from ProgressView, error text, and a string-typed result report.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.ProgressView;

public interface BaseGameView extends ProgressView {

    public void showError(String error);

    public void showResult(String user_id, String erroIds, String score, String gameModel);

}
