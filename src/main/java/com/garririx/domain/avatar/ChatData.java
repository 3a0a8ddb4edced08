/*
 * Keeps a rolling, color-marked chat log plus one short-lived event line for display. addMessage
 * formats an incoming chat DTO into one text entry and passes it to add, which caps the log.
 * addEvent replaces the single event line and stamps its time. getText joins all entries and
 * appends the event line only while it is under seven seconds old.
 */
package com.garririx.domain.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Queue;
import com.garririx.game.utils.ChatFilter;
import com.garririx.game.utils.TimeUtils;
import com.garririx.storage.Storage;

import packet.Chat;

public class ChatData {
    public static final int MESSAGE_FLAG_ADMIN = 0x0001;

    private final Storage storage = Storage.getInstance();
    private final ChatFilter filter = new ChatFilter();

    public long typeId;
    public Queue<String> messages = new Queue<>();

    private long lastEventTime;
    private String eventMessage = "";

    /**
     * Caps the log at 30 entries: adding the 31st drops the oldest, so the queue holds the newest
     * 30 in arrival order.
     */
    private void add(String message) {
        messages.addLast(message);
        if(messages.size > 30) {
            messages.removeFirst();
        }
    }

    public void addEvent(EventData event) {
        eventMessage = "\n[#"+ Color.WHITE.toString() +"] "+ event.getText();
        lastEventTime = System.currentTimeMillis();
    }

    public void addMessage(Chat.ChatMessageDto message) {
        String factionColor = storage.faction.getColor(message.getFractionId());
        // Only the lowest flag bit marks an admin; flags 3 counts as admin, flags 2 does not.
        boolean admin = (message.getFlags() & MESSAGE_FLAG_ADMIN) != 0;

        String messageText = "\n"+ TimeUtils.shortTimeString(message.getTimestamp()) +" ";
        if(admin) {
            messageText += String.format("[#%s][м]", Color.YELLOW.toString());
        }
        messageText += String.format("[%s]%s[%s]:[#%s]%s",
                factionColor,
                message.getName(),
                message.getLevel(),
                Color.WHITE.toString(),
                filter.filter(message.getMessage())
        );

        add(messageText);
    }

    public String getText() {
        StringBuilder builder = new StringBuilder();
        for(String message: messages) {
            builder.append(message);
        }

        // Once more than 7000 ms have passed since the last addEvent, the event line is cleared
        // outright rather than hidden, so later calls also omit it.
        if(lastEventTime + 7000 < System.currentTimeMillis()) {
            eventMessage = "";
        }

        return builder.toString() + eventMessage;
    }
}
