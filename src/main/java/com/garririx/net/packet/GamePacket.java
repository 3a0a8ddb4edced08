/*
 * Holds one network message: envelope numbers, an optional command and a JSON payload tree, built
 * through Builder and encoded by PacketJson.
 */
package com.garririx.net.packet;

import com.badlogic.gdx.utils.JsonValue;
import com.garririx.net.json.PacketJson;

public class GamePacket{
	
	public static final class Builder{
		/**
		 * Every setter writes into this one packet and build returns it without copying, so
		 * setters called after build still change the returned packet.
		 */
		private final GamePacket packet = new GamePacket();
		
		public GamePacket build(){
			return packet;
		}
		
		public Builder setCmd(int cmd){
			packet.cmd = cmd;
			return this;
		}
		
		public Builder setData(Object data){
			packet.data = PacketJson.toTree(data);
			return this;
		}
		
		public Builder setIdsess(long idsess){
			packet.idsess = idsess;
			return this;
		}
		
		public Builder setMsgnum(long msgnum){
			packet.msgnum = msgnum;
			return this;
		}
		
		public Builder setTime(long time){
			packet.time = time;
			return this;
		}
	}
	
	public static Builder newBuilder(){
		return new Builder();
	}
	
	public Integer cmd;
	public JsonValue data;
	public long idsess;
	public long msgnum;
	public long time;
	
	public int getCmd(){
		// An absent command reads as 0; use hasCmd to tell it from a real 0.
		return cmd != null ? cmd : 0;
	}
	
	public byte[] getData(){
		// Reserializes the payload tree on every call.
		return PacketJson.payloadBytes(data);
	}
	
	public long getIdsess(){
		return idsess;
	}
	
	public long getMsgnum(){
		return msgnum;
	}
	
	public long getTime(){
		return time;
	}
	
	public boolean hasCmd(){
		return cmd != null;
	}
	
	public <T> T readPayload(Class<T> type){
		return PacketJson.readPayload(data, type);
	}
	
}
