/*
 * Keeps a duplicate-free list of listeners, locked on the list itself, and passes each message to
 * every listener.
 */
package com.torvevex.simple.util;

import com.torvevex.simple.common.CommandMessage;

import java.util.ArrayList;

public class ListenerRegistry {
    protected ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public void addListener(ChangeListener listener){
        synchronized (listeners){
            // Null listeners and listeners already registered are ignored.
            if(listener != null && !listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ChangeListener listener){
        synchronized (listeners){
            listeners.remove(listener);
        }
    }

    public void notifyListeners(CommandMessage commandMessage){
        synchronized (listeners){
            // Calls run in registration order under the lock. onChange must not add or remove
            // listeners here, because the list itself is being iterated.
            for (ChangeListener listener : listeners) {
                listener.onChange(this, commandMessage);
            }
        }
    }
}
