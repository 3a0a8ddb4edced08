/*
 * Keeps the exact list passed to parse. It finds chat types by id, or by code optionally narrowed
 * to one faction. The general, clan and admin getters are shortcuts for fixed codes, and
 * getFraction chooses a code from a faction. Before parse, the list is null and every lookup
 * throws NullPointerException.
 */
package com.garririx.storage.avatar;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class ChatTypeStorage implements DataStorage<Static.StaticChatType> {

    public static final String GENERAL = "general";
    public static final String CLAN= "clan";
    public static final String ADMIN = "admin";
    public static final String OSION = "osion";
    public static final String WAYLAND = "weyland";

    private List<Static.StaticChatType> chtTypes;

    public Static.StaticChatType getChatTypeByCode(String code) {
        return getChatTypeByCode(code, 0L);
    }

    /**
     * A factionId of 0 accepts any faction. Otherwise, entries with the right code but another
     * faction are skipped, and the first one left wins. For example, asking for weyland with
     * faction 2 passes over a weyland entry of faction 1. With no match the result is null.
     */
    public Static.StaticChatType getChatTypeByCode(String code, long factionId) {
        for (Static.StaticChatType type : chtTypes) {
            // code must not be null, because equals is called on it.
            if (code.equals(type.getCode())) {
                if (factionId != 0L && type.getFactionId() != factionId) {
                    continue;
                }
                return type;
            }
        }
        return null;
    }

    public Static.StaticChatType get(long id) {
        for (Static.StaticChatType type : chtTypes) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public Static.StaticChatType getAdmin() {
        return getChatTypeByCode(ADMIN);
    }

    public List<Static.StaticChatType> getAll() {
        return chtTypes;
    }

    public Static.StaticChatType getClan() {
        return getChatTypeByCode(CLAN);
    }

    public Static.StaticChatType getFraction(Static.StaticFaction faction) {
        // Any faction whose code is not osion falls back to the weyland code. The faction's id
        // then picks that faction's own entry among those with the code.
        String code = faction.getCode().equals(OSION) ? OSION : WAYLAND;
        return getChatTypeByCode(code, faction.getId());
    }

    public Static.StaticChatType getGeneral() {
        return getChatTypeByCode(GENERAL);
    }

    @Override
    public void parse(List<Static.StaticChatType> data) {
        chtTypes = data;
    }

}
