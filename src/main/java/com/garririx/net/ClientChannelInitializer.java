/*
 * Sets up the Netty pipeline for each connection. Outbound packets are protobuf-encoded and then
 * prefixed with a 4-byte length. Inbound bytes are split on that prefix and decoded as
 * Transport.Packet before ProtocolHandler gets them, together with the Observable passed to the
 * constructor.
 */
package com.garririx.net;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;

import java.util.Observable;

import packet.Transport;

public class ClientChannelInitializer extends ChannelInitializer<Channel> {

    private Observable dispatcher;

    public ClientChannelInitializer(Observable dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    protected void initChannel(Channel channel) {
        ChannelPipeline pipeline = channel.pipeline();
        pipeline.addLast("frame-encoder", new LengthFieldPrepender(4));
        // Frames longer than 1 MiB are rejected. The 4-byte length at offset 0 is stripped, so the
        // decoder receives only the body.
        pipeline.addLast("frame-decoder", new LengthFieldBasedFrameDecoder(1024 * 1024, 0, 4, 0, 4));
        pipeline.addLast("message-decoder", new ProtobufDecoder(Transport.Packet.getDefaultInstance()));
        pipeline.addLast("message-encoder", new ProtobufEncoder());
        pipeline.addLast("handler", new ProtocolHandler(dispatcher));
    }
}
