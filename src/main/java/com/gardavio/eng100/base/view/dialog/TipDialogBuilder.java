/*
 * Holds a nested Builder that is a plain subclass of the tip package's TipDialogBuilder and adds
 * no behaviour.
 */
package com.gardavio.eng100.base.view.dialog;

import android.content.Context;

/**
 * 同 {@link com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder}
 */
public class TipDialogBuilder {

    public static class Builder extends com.gardavio.eng100.base.view.dialog.tip.TipDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
