/*
 * Passes a JID list to FriendCommand and sets the log tag; operate does nothing.
 */
package com.mivaro.snmessenger.command;

import java.util.List;

public class UpdateFrdCommand extends FriendCommand {

    public UpdateFrdCommand(List<String> jids) {
        super(jids);
        TAG = "UpdateFrdCommand";
    }

    @Override
    protected void operate() {
    }
}
