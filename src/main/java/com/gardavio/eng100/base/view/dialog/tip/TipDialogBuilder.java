/*
 * Collects a message and hands it to TipDialog.show, which displays it briefly. setMessage returns
 * the builder so that calls can be chained.
 */
package com.gardavio.eng100.base.view.dialog.tip;

import android.content.Context;

import com.gardavio.eng100.base.view.dialog.TipDialog;

/**
 * 短暂提示框的构建器：setMessage 后 show
 */
public class TipDialogBuilder {

    private final Context context;
    private CharSequence message;

    public TipDialogBuilder(Context context) {
        this.context = context;
    }

    public TipDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public TipDialog show() {
        // If setMessage was never called, the message passed on is null.
        return TipDialog.show(context, message);
    }
}
