/*
 * Holds one inbox message, copied field by field from a network MessageDto, and sorts messages
 * oldest first by timestamp. The code field decides both whether a reply is possible and how the
 * sender is shown.
 */
package com.garririx.domain.avatar;

import packet.Message;

public class MessageData implements Comparable<MessageData>{
    /**
     * Only this code allows replies and gets a level suffix in getFullName.
     */
    public static final String AVATAR_MASSAGE = "avatar_message";
    public static final String ADMIN_MESSAGE = "admin_message";
    public static final String CLAN_MESSAGE = "clan_message";
    public static final String GUILD_INVADE_MESSAGE = "invade_message";
    public static final String GUILD_DEFENCE_MESSAGE = "defence_message";
    public static final String GUILD_DEVASTATION_MESSAGE = "devastation_message";

    public long timestamp;
    public String sender;
    public String recipient;
    public String code;
    public long fractionId;
    public int level;
    public String text;

    public MessageData() {}

    public MessageData(Message.MessageDto messageDto) {
        timestamp = messageDto.getTime();
        sender = messageDto.getSender();
        recipient = messageDto.getRecipient();
        code = messageDto.getCode();
        fractionId = messageDto.getFractionId();
        level = messageDto.getLevel();
        text = messageDto.getText();
    }

    @Override
    public int compareTo(MessageData message) {
        // Orders ascending by timestamp. Equal timestamps compare as 0, so their relative order
        // depends on the stability of the sort used.
        if(message.timestamp > timestamp) {
            return -1;
        }

        if(message.timestamp < timestamp) {
            return 1;
        }

        return 0;
    }

    public boolean canAnswer() {
        return AVATAR_MASSAGE.equals(code);
    }

    /**
     * Avatar messages show sender plus level, so sender "Ann" at level 7 gives "Ann[7]". Admin
     * messages show a fixed label, and clan and every other code show the sender unchanged.
     */
    public String getFullName() {
        String senderName;

        switch(code) {
            case CLAN_MESSAGE:
                senderName = sender;
                break;
            case AVATAR_MASSAGE:
                senderName = sender + "[" + level + "]";
                break;
            case ADMIN_MESSAGE:
                senderName = "Сервис";
                break;
            default:
                senderName = sender;
                break;
        }

        return senderName;
    }
}
