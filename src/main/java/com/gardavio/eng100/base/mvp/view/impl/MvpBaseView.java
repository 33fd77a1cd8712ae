/*
 * Empty abstract base for MvpView implementations; it declares no members.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import com.gardavio.eng100.base.mvp.view.MvpView;

public abstract class MvpBaseView implements MvpView {
}
