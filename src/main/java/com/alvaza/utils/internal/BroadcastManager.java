package com.alvaza.utils.internal;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcasts among the SDK's parts. Receivers get the very Intent object that was sent
 * (so they can write a result into it for the sender) and a null Context.
 */
public final class BroadcastManager {

    private static final BroadcastManager INSTANCE = new BroadcastManager();

    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BroadcastManager() {
    }

    public static BroadcastManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        List<IntentFilter> filters = receivers.get(receiver);
        if (filters == null) {
            filters = new ArrayList<>();
            receivers.put(receiver, filters);
        }
        filters.add(filter);
    }

    /**
     * Removes every filter the receiver was registered with.
     */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Delivers on the main thread, later.
     */
    public void send(final Intent intent) {
        mainHandler.post(() -> sendSync(intent));
    }

    /**
     * Delivers on the calling thread before returning.
     */
    public void sendSync(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    if (filter.match(intent.getAction(), intent.getType(), intent.getScheme(),
                            intent.getData(), intent.getCategories(), "BroadcastManager") >= 0) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            receiver.onReceive(null, intent);
        }
    }
}
