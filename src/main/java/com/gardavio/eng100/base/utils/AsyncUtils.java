/*
 * Keeps older nested names for the rx helpers. Each nested member only forwards to the class of
 * the same name in the utils.rx package, so the behaviour lives there.
 */
package com.gardavio.eng100.base.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.event.ProgressView;
import com.gardavio.eng100.base.utils.rx.EmitterAction;

import io.reactivex.Observer;

/**
 * 旧名称：后台任务，交给 utils.rx 包的 RxHelper 与 ProgressObserver
 */
public class AsyncUtils {

    public static class RxHelper {

        /**
         * Passes the same action, observer and activity unchanged to the utils.rx RxHelper.
         */
        public static <T> void subscribeActivityUntilDestroy(EmitterAction<T> action, Observer<T> observer,
                                                             AppCompatActivity activity) {
            com.gardavio.eng100.base.utils.rx.RxHelper.subscribeActivityUntilDestroy(action, observer, activity);
        }
    }

    /**
     * Abstract subclass that adds nothing, so subclasses still implement whatever the utils.rx
     * ProgressObserver leaves abstract. The listener constructor passes the ProgressView up to the
     * parent.
     */
    public abstract static class ProgressObserver<T> extends com.gardavio.eng100.base.utils.rx.ProgressObserver<T> {

        public ProgressObserver() {
        }

        public ProgressObserver(ProgressView listener) {
            super(listener);
        }
    }
}
