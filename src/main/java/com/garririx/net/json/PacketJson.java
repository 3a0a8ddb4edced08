package com.garririx.net.json;

import com.badlogic.gdx.utils.A_2;
import com.badlogic.gdx.utils.B_2;
import com.badlogic.gdx.utils.y_2;
import com.badlogic.gdx.utils.z_2;
import com.garririx.net.packet.GamePacket;

import java.nio.charset.StandardCharsets;

/**
 * Сериализация пакетов {@link GamePacket} в JSON (Envelope + data).
 */
public final class PacketJson {

    private static final y_2 JSON = createJson();
    private static final z_2 READER = new z_2();

    private PacketJson() {
    }

    private static y_2 createJson() {
        y_2 json = new y_2();
        json.u(B_2.b_2.json);
        json.w(null);
        json.x(false);
        json.t(true);
        return json;
    }

    /**
     * If parsing gives a null root, an empty packet is returned instead of null.
     */
    public static GamePacket fromBytes(byte[] utf8) {
        A_2 root = READER.q(new String(utf8, StandardCharsets.UTF_8));
        GamePacket packet = new GamePacket();
        if (root == null) {
            return packet;
        }
        packet.time = root.G("time", 0L);
        packet.idsess = root.G("idsess", 0L);
        packet.msgnum = root.G("msgnum", 0L);
        A_2 cmd = root.y("cmd");
        if (cmd != null && !cmd.R()) {
            packet.cmd = cmd.s();
        }
        A_2 data = root.y("data");
        // Data is kept only when present and R() is false. Otherwise it is null, so later writers
        // never see such a tree.
        packet.data = data != null && !data.R() ? data : null;
        return packet;
    }

    /**
     * Returns an empty array, never null, when there is no data.
     */
    public static byte[] payloadBytes(A_2 data) {
        if (data == null || data.R()) {
            return new byte[0];
        }
        return data.j0(B_2.b_2.json).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Missing data is read from an empty JSON object "{}", so the type is still built.
     */
    public static <T> T readPayload(A_2 tree, Class<T> type) {
        if (tree == null || tree.R()) {
            return JSON.o(type, READER.q("{}"));
        }
        return JSON.o(type, tree);
    }

    public static <T> T readValue(byte[] utf8, Class<T> type) {
        if (utf8 == null || utf8.length == 0) {
            return JSON.o(type, READER.q("{}"));
        }
        return JSON.o(type, READER.q(new String(utf8, StandardCharsets.UTF_8)));
    }

    /**
     * The text is built by hand in a fixed key order. cmd is written as a bare number, and a null
     * cmd or empty data is left out. For example, time 5, idsess 7, msgnum 1 and cmd 3 give
     * {"time":5,"idsess":7,"msgnum":1,"cmd":3}.
     */
    public static byte[] toBytes(GamePacket packet) {
        StringBuilder sb = new StringBuilder(128);
        sb.append('{');
        sb.append("\"time\":").append(packet.time);
        sb.append(",\"idsess\":").append(packet.idsess);
        sb.append(",\"msgnum\":").append(packet.msgnum);
        if (packet.cmd != null) {
            sb.append(",\"cmd\":").append(packet.cmd);
        }
        if (packet.data != null && !packet.data.R()) {
            sb.append(",\"data\":").append(packet.data.j0(B_2.b_2.json));
        }
        sb.append('}');
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A tree is returned as is. Byte arrays are parsed as UTF-8 JSON text, and other objects are
     * written to JSON and parsed back.
     */
    public static A_2 toTree(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof A_2) {
            return (A_2) data;
        }
        if (data instanceof byte[]) {
            return READER.q(new String((byte[]) data, StandardCharsets.UTF_8));
        }
        return READER.q(JSON.A(data));
    }
}
