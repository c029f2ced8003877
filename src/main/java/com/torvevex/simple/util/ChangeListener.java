/*
 * Callback that ListenerRegistry calls with itself and each broadcast message.
 */
package com.torvevex.simple.util;

import com.torvevex.simple.common.CommandMessage;

public interface ChangeListener {
    public void onChange(ListenerRegistry subject, CommandMessage commandMessage);
}
