/*
 * Hands each inbound message, unchanged, to an Observable; closes the channel on any exception.
 */
package com.garririx.net;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Observable;

public class ProtocolHandler extends ChannelInboundHandlerAdapter {
    private Observable dispatcher;

    public ProtocolHandler(Observable dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Runs on the event loop thread; a plain Observable drops this unless its changed flag is
        // set.
        dispatcher.notifyObservers(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }
}
