package com.garririx.messages;

import java.io.IOException;

import packet.Transport;

/**
 * Если нужно получать сообщения от сервера, компонент должен реализовать этот интерфейс и зарегистрироваться в
 * MessageDispatcher.
 * Регистрация сообщения осуществляется под конкретные команды сервера - int значения, определенные в Cmd
 */
public interface MessageListener {

    /**
     * Вызывается, когда приходит сообщение от сервера
     * @param msgCode - код сообщения
     * @param data - само сообщение
     */
    void handleMessage(int msgCode, Object data, Transport.Packet packet) throws IOException;

}
