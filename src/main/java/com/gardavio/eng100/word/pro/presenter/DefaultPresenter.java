/*
 * Wraps an activity in the base ActivityPresenter, with no view type and no behavior of its own.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.ActivityPresenter;

public class DefaultPresenter extends ActivityPresenter {

    public DefaultPresenter(AppCompatActivity activity) {
        super(activity);
    }
}
