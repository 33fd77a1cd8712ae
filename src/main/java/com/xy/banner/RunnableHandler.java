/*
 * Wraps an Android Handler so posted runnables can be queued without the queue keeping them alive
 * through a strong reference. Each post puts the runnable in a RunnableWrapper, which holds the
 * runnable and its RunnableNode only weakly; the node sits in a doubly linked list hung off
 * runnableList, and that list keeps both alive while the task is pending. Running or removing a
 * task unlinks its node, so the runnable is then held only by the caller. Messages skip the list
 * and go straight to CallbackHandler, which hands them to the callback through a weak reference.
 */
package com.xy.banner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RunnableHandler {
    // Prevents instances of Task from being gc'd while the runnable the Task wraps is in the
    // message queue.
    @VisibleForTesting
    final RunnableNode runnableList;

    /**
     * One lock shared by the head and every node, so all list edits are serialized. It must be
     * reentrant because findTask holds it while calling detach, which locks again.
     */
    private Lock lock = new ReentrantLock();
    private final CallbackHandler handler;
    /**
     * Strong reference to the callback; CallbackHandler holds it only weakly, so without this
     * field a callback nobody else references could be collected and its messages dropped.
     */
    @Nullable
    private final Handler.Callback callback;

    public RunnableHandler() {
        // Head node with no runnable. It is never posted and only anchors the list, so every
        // search starts from its next.
        runnableList = new RunnableNode(lock, null /*runnable*/);
        this.callback = null;
        // Handler's no-argument constructor binds to the calling thread's Looper, so this
        // constructor must run on a thread that has one. With no callback, sent messages reach no
        // one, but posted runnables still run.
        handler = new CallbackHandler();
    }

    public RunnableHandler(@Nullable Handler.Callback callback) {
        runnableList = new RunnableNode(lock, null /*runnable*/);
        this.callback = callback;
        handler = new CallbackHandler(new WeakReference<>(callback));
    }

    public RunnableHandler(@NonNull Looper looper) {
        runnableList = new RunnableNode(lock, null /*runnable*/);
        this.callback = null;
        handler = new CallbackHandler(looper);
    }

    public RunnableHandler(@NonNull Looper looper, @NonNull Handler.Callback callback) {
        runnableList = new RunnableNode(lock, null /*runnable*/);
        this.callback = callback;
        handler = new CallbackHandler(looper, new WeakReference<>(callback));
    }

    /**
     * @see Handler#post(Runnable)
     */
    public final boolean postRunnable(@NonNull Runnable runnable) {
        // Each post builds a new wrapper and node, so posting the same runnable twice gives two
        // list nodes and two queue entries.
        return handler.post(wrapRunnable(runnable));
    }

    /**
     * @see Handler#postAtTime(Runnable, long)
     */
    public final boolean postRunnableAtTime(@NonNull Runnable runnable, long uptimeMillis) {
        return handler.postAtTime(wrapRunnable(runnable), uptimeMillis);
    }

    /**
     * @see Handler#postAtTime(Runnable, Object, long)
     */
    public final boolean postRunnableAtTimeWithToken(Runnable runnable, Object token,
                                                     long uptimeMillis) {

        return handler.postAtTime(wrapRunnable(runnable), token, uptimeMillis);
    }

    /**
     * @see Handler#postDelayed(Runnable, long)
     */
    public final boolean postRunnableDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(wrapRunnable(runnable), delayMillis);
    }

    /**
     * @see Handler#postAtFrontOfQueue(Runnable)
     */
    public final boolean postRunnableAtFrontOfQueue(Runnable runnable) {
        return handler.postAtFrontOfQueue(wrapRunnable(runnable));
    }

    /**
     * @see Handler#removeCallbacks(Runnable)
     */
    public final void removeRunnable(Runnable runnable) {
        // findTask returns the most recently posted match, because new nodes go in at the head.
        // After posting A twice, one call removes only the second post; the first still runs.
        RunnableWrapper wrapper = runnableList.findTask(runnable);
        if(wrapper != null) {
            handler.removeCallbacks(wrapper);
        }
    }

    /**
     * @see Handler#removeCallbacks(Runnable, Object)
     */
    public final void removeRunnableWithToken(Runnable runnable, Object token) {
        // The node is detached even if no queued entry carries this token. The wrapper left in the
        // queue then holds the runnable only weakly.
        RunnableWrapper wrapper = runnableList.findTask(runnable);
        if(wrapper != null) {
            handler.removeCallbacks(wrapper, token);
        }
    }

    /**
     * @see Handler#sendMessage(Message)
     */
    public final boolean sendMessageNow(Message message) {
        // Messages bypass the node list and reach the callback through
        // CallbackHandler.handleMessage.
        return handler.sendMessage(message);
    }

    /**
     * @see Handler#sendEmptyMessage(int)
     */
    public final boolean sendEmptyMessageNow(int msg_what) {
        return handler.sendEmptyMessage(msg_what);
    }

    /**
     * @see Handler#sendEmptyMessageDelayed(int, long)
     */
    public final boolean sendEmptyMessageDelayed(int msg_what, long msg_delay) {
        return handler.sendEmptyMessageDelayed(msg_what, msg_delay);
    }

    /**
     * @see Handler#sendEmptyMessageAtTime(int, long)
     */
    public final boolean sendEmptyMessageAtTime(int msg_what, long uptimeMillis) {
        return handler.sendEmptyMessageAtTime(msg_what, uptimeMillis);
    }

    /**
     * @see Handler#sendMessageDelayed(Message, long)
     */
    public final boolean sendMessageDelayed(Message msg, long msg_delay) {
        return handler.sendMessageDelayed(msg, msg_delay);
    }

    /**
     * @see Handler#sendMessageAtTime(Message, long)
     */
    public boolean sendMessageAtTime(Message msg, long msg_delay) {
        // The second argument is passed on as the absolute uptime that Handler.sendMessageAtTime
        // expects. Unlike the other public methods, this one is not final, so a subclass can
        // override it.
        return handler.sendMessageAtTime(msg, msg_delay);
    }

    /**
     * @see Handler#sendMessageAtFrontOfQueue(Message)
     */
    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return handler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * @see Handler#removeMessages(int)
     */
    public final void removeMessagesOfWhat(int msg_what) {
        handler.removeMessages(msg_what);
    }

    /**
     * @see Handler#removeMessages(int, Object)
     */
    public final void removeMessagesWithToken(int msg_what, Object token) {
        handler.removeMessages(msg_what, token);
    }

    /**
     * @see Handler#removeCallbacksAndMessages(Object)
     */
    public final void removeCallbacksAndMessagesWithToken(Object token) {
        // A null token makes Handler drop every pending callback and message. The node list is
        // left as it is.
        handler.removeCallbacksAndMessages(token);
    }

    /**
     * @see Handler#hasMessages(int)
     */
    public final boolean hasMessagesOfWhat(int msg_what) {
        return handler.hasMessages(msg_what);
    }

    /**
     * @see Handler#hasMessages(int, Object)
     */
    public final boolean hasMessagesWithToken(int msg_what, Object token) {
        return handler.hasMessages(msg_what, token);
    }

    /**
     * @see Handler#getLooper()
     */
    public final Looper getHandlerLooper() {
        return handler.getLooper();
    }

    /**
     * Checked at runtime because the annotation enforces nothing. A null is rejected before any
     * node is linked.
     */
    private RunnableWrapper wrapRunnable(@NonNull Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        RunnableNode node = new RunnableNode(lock, runnable);
        // The node goes right after the head, so the list runs newest first.
        runnableList.insertAfter(node);

        // The wrapper, not the caller's runnable, is what the Handler queues. That is why removal
        // has to look the wrapper up by the original runnable.
        return node.task;
    }

    // Doubly linked list that keeps the wrapped runnables from garbage collection as long as
    // they are scheduled to run. When they run or are removed, their nodes are unlinked as well.
    static class RunnableNode {
        @NonNull
        final RunnableWrapper task;
        @NonNull
        final Runnable runnable;
        @Nullable
        RunnableNode next;
        @Nullable
        RunnableNode prev;
        @NonNull
        Lock lock;


        public RunnableNode(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            task = new RunnableWrapper(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Joins the two neighbours, then clears its own links, so calling it a second time leaves
         * the list unchanged. It returns the wrapper so findTask can give it to removeCallbacks.
         */
        public RunnableWrapper detach() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = next = null;
            } finally {
                lock.unlock();
            }
            return task;
        }

        /**
         * Splices newNode in between this node and the old next. Trace: with head→A, inserting B
         * sets A.prev=B, B.next=A, head.next=B and B.prev=head, giving head→B→A.
         */
        public void insertAfter(@NonNull RunnableNode newNode) {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = newNode;
                }
                newNode.next = next;
                next = newNode;
                newNode.prev = this;
            } finally {
                lock.unlock();
            }
        }

        @Nullable
        public RunnableWrapper findTask(Runnable runnable) {
            lock.lock();
            try {
                RunnableNode n = next;
                while (n != null) {
                    if (n.runnable == runnable) {
                        return n.detach();
                    }
                    n = n.next;
                }

                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The object that actually sits in the Handler queue, so its lifetime follows the queue entry.
     */
    static class RunnableWrapper implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        RunnableWrapper(WeakReference<Runnable> runnableRef, WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        /**
         * Unlinks the node before running, so a runnable that posts itself again gets a fresh
         * node. A later removeRunnable also won't find the spent one. If the runnable has already
         * been collected, nothing runs.
         */
        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            RunnableNode node = nodeRef.get();

            // If this task is running, we can null it's weak-ish ref and allow the list to get gc'd.
            if (node != null) {
                node.detach();
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Forwards each message to the callback only while the weak reference still resolves. With no
     * callback, or a collected one, the message is dropped. Posted runnables never reach
     * handleMessage, because Handler runs a message's own callback first.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            super();
            this.callbackRef = null;
        }

        CallbackHandler(WeakReference<Callback> callbackRef) {
            super();
            this.callbackRef = callbackRef;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        CallbackHandler(Looper looper, WeakReference<Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef != null) {
                Callback callback = callbackRef.get();

                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}
