/*
 * View driven by StagePresenter: loading, errors, the stage list, and a score-plus-message result.
 */
package com.gardavio.eng100.game.view;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.game.bean.StageInfo;

import java.util.List;

public interface StageView extends ProgressView {

    public void showError(String message);

    public void showStages(List<StageInfo> data);

    void showFailure(int score, String message);
}
