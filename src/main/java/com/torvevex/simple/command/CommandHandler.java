/*
 * Base for handlers that relay messages. Each one owns a ListenerRegistry; when registered as a
 * listener on another registry, it forwards every message it receives to its own listeners
 * unchanged. sendCommand wraps a bare Command in a new message for those same listeners.
 */
package com.torvevex.simple.command;

import com.torvevex.simple.common.Command;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.util.ChangeListener;
import com.torvevex.simple.util.ListenerRegistry;

public abstract class CommandHandler implements ChangeListener {
    protected ListenerRegistry dispatcher = new ListenerRegistry();

    public void sendCommand(Command command) {
        CommandMessage message = new CommandMessage(command);
        dispatcher.notifyListeners(message);
    }

    public void dispatch(CommandMessage message) {
        dispatcher.notifyListeners(message);
    }

    public void addListener(ChangeListener listener) {
        dispatcher.addListener(listener);
    }

    @Override
    public void onChange(ListenerRegistry registry, CommandMessage message) {
        this.dispatch(message);
    }
}
