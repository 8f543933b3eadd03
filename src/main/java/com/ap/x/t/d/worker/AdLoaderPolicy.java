package com.ap.x.t.d.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ap.x.t.ipc.core.AdProvider;

/**
 * The thread a WorkerQueue runs on, and the handler of its messages: 5 once it has started, then
 * 1 for each posted item, which goes into the item queue.
 *
 * @param <T> the type of the items
 */
public class AdLoaderPolicy<T> extends HandlerThread implements Handler.Callback {
    private final ItemQueue<T> itemQueue;

    public AdLoaderPolicy(ItemQueue<T> itemQueue, AdProvider<T> adProvider, AdStrategy adStrategy,
                          PolicyCondition condition, String tag) {
        super(tag);
        this.itemQueue = itemQueue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                return true;
            case 1:
                itemQueue.add((T) msg.obj);
                return true;
            default:
                return false;
        }
    }

    /**
     * How the queued items are sent on.
     */
    public interface AdStrategy {
    }

    /**
     * When the queued items may be sent on.
     */
    public interface PolicyCondition {
    }
}
