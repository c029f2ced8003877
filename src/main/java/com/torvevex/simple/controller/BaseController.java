/*
 * Base for controllers that share the SongDatabase singleton and pass CommandMessage objects to
 * listeners on their own ListenerRegistry. Subclasses call sendCommand() to wrap a command and its
 * payload in a message. As a ChangeListener, the controller forwards any message it receives from
 * another registry straight on to its own listeners.
 */
package com.torvevex.simple.controller;

import android.content.Context;

import com.torvevex.simple.common.Command;
import com.torvevex.simple.common.CommandMessage;
import com.torvevex.simple.database.SongDatabase;
import com.torvevex.simple.util.ChangeListener;
import com.torvevex.simple.util.ListenerRegistry;

abstract class BaseController implements ChangeListener {
    protected Context context;
    protected SongDatabase database;
    protected ListenerRegistry dispatcher = new ListenerRegistry();

    public BaseController(Context context) {
        this.context = context;
        // getInstance() builds one database on the application context and hands that same object
        // to every controller.
        database = SongDatabase.getInstance(context);
    }

    public ListenerRegistry getDispatcher() {
        return dispatcher;
    }

    public void sendCommand(Command command, Object data) {
        CommandMessage message = new CommandMessage(command, data);
        dispatcher.notifyListeners(message);
    }

    public void sendEvent(CommandMessage message) {
        dispatcher.notifyListeners(message);
    }

    @Override
    public void onChange(ListenerRegistry sender, CommandMessage message) {
        sendEvent(message);
    }
}
