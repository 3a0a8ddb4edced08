/*
 * Converts GamePacket to and from a JSON envelope of time, idsess, msgnum, an optional cmd and an
 * optional data tree. Incoming data stays a JsonValue until readPayload or readValue binds it to a
 * class; outgoing packets are written by hand in a fixed key order, and toTree turns any payload
 * object into the tree GamePacket keeps.
 */
package com.garririx.net.json;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.garririx.net.packet.GamePacket;

import java.nio.charset.StandardCharsets;

/**
 * Сериализация пакетов {@link GamePacket} в JSON (Envelope + data).
 */
public final class PacketJson {

    private static final Json JSON = createJson();
    private static final JsonReader READER = new JsonReader();

    private PacketJson() {
    }

    private static Json createJson() {
        Json json = new Json();
        // No class tag is written, fields equal to their defaults are still written, and unknown
        // keys are skipped when binding instead of failing.
        json.setOutputType(JsonWriter.OutputType.json);
        json.setTypeName(null);
        json.setUsePrototypes(false);
        json.setIgnoreUnknownFields(true);
        return json;
    }

    public static GamePacket fromBytes(byte[] utf8) {
        JsonValue root = READER.parse(new String(utf8, StandardCharsets.UTF_8));
        GamePacket packet = new GamePacket();
        if (root == null) {
            return packet;
        }
        // Absent envelope numbers become 0; cmd stays null when absent or JSON null, which is how
        // hasCmd tells "no command" from command 0.
        packet.time = root.getLong("time", 0L);
        packet.idsess = root.getLong("idsess", 0L);
        packet.msgnum = root.getLong("msgnum", 0L);
        JsonValue cmd = root.get("cmd");
        if (cmd != null && !cmd.isNull()) {
            packet.cmd = cmd.asInt();
        }
        JsonValue data = root.get("data");
        // Data is kept only when present and isNull() is false. Otherwise it is null, so later writers
        // never see such a tree.
        packet.data = data != null && !data.isNull() ? data : null;
        return packet;
    }

    public static byte[] payloadBytes(JsonValue data) {
        if (data == null || data.isNull()) {
            return new byte[0];
        }
        return data.toJson(JsonWriter.OutputType.json).getBytes(StandardCharsets.UTF_8);
    }

    public static <T> T readPayload(JsonValue tree, Class<T> type) {
        if (tree == null || tree.isNull()) {
            // A missing payload binds from an empty object, so the caller gets a
            // default-constructed instance instead of null.
            return JSON.readValue(type, READER.parse("{}"));
        }
        return JSON.readValue(type, tree);
    }

    public static <T> T readValue(byte[] utf8, Class<T> type) {
        if (utf8 == null || utf8.length == 0) {
            return JSON.readValue(type, READER.parse("{}"));
        }
        return JSON.readValue(type, READER.parse(new String(utf8, StandardCharsets.UTF_8)));
    }

    public static byte[] toBytes(GamePacket packet) {
        StringBuilder sb = new StringBuilder(128);
        sb.append('{');
        sb.append("\"time\":").append(packet.time);
        sb.append(",\"idsess\":").append(packet.idsess);
        sb.append(",\"msgnum\":").append(packet.msgnum);
        // A null cmd or data omits the key, and fromBytes reads an omitted key back as null, so
        // the round trip keeps them absent.
        if (packet.cmd != null) {
            sb.append(",\"cmd\":").append(packet.cmd);
        }
        if (packet.data != null && !packet.data.isNull()) {
            sb.append(",\"data\":").append(packet.data.toJson(JsonWriter.OutputType.json));
        }
        sb.append('}');
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static JsonValue toTree(Object data) {
        if (data == null) {
            return null;
        }
        // A JsonValue is kept as the same instance, byte arrays are parsed as UTF-8 JSON text, and
        // any other object is serialized through JSON and reparsed into a tree.
        if (data instanceof JsonValue) {
            return (JsonValue) data;
        }
        if (data instanceof byte[]) {
            return READER.parse(new String((byte[]) data, StandardCharsets.UTF_8));
        }
        return READER.parse(JSON.toJson(data));
    }
}
