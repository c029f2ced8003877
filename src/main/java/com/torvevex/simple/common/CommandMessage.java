/*
 * Pairs a Command with an optional payload. Neither field changes after construction, and the
 * one-argument form leaves the payload null.
 */
package com.torvevex.simple.common;

/**
 * A command with its optional data, passed from a ListenerRegistry to its listeners.
 */
public class CommandMessage {
    private Command command;
    private Object data;

    public CommandMessage(Command command) {
        this(command, null);
    }

    public CommandMessage(Command command, Object data) {
        this.command = command;
        this.data = data;
    }

    public Command getCommand() {
        return command;
    }

    /**
     * Receivers cast this per command, for example to ArrayList<SongEntity> for RECEIVED_SONG_LIST
     * or to String for REQUEST_ERROR.
     */
    public Object getData() {
        return data;
    }
}
