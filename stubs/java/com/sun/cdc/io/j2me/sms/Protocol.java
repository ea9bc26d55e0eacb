/*
 * Stand-in for the phone's JSR-120 "sms:" connections (found by microemu's Connector as
 * com.sun.cdc.io.j2me.sms.Protocol): sms://number[:port] sends, sms://:port receives, through
 * stubs.devices.SmsNetwork.
 */
package com.sun.cdc.io.j2me.sms;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.sun.cdc.io.ConnectionBaseInterface;

import stubs.devices.SmsNetwork;

/** One sms: connection; name is the part after "sms:", e.g. "//4712345678:5000" or "//:5000". */
public class Protocol implements ConnectionBaseInterface, MessageConnection {
    private String number;
    private String port;
    private volatile boolean closed;

    public Connection openPrim(String name, int mode, boolean timeouts) {
        String address = name.substring(2);
        int colon = address.indexOf(':');
        number = colon < 0 ? address : address.substring(0, colon);
        port = colon < 0 ? null : address.substring(colon + 1);
        return this;
    }

    public Message newMessage(String type) {
        // Only the text type is accepted; JSR-120 also defines BINARY_MESSAGE, which this stub
        // rejects with IllegalArgumentException.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new SmsNetwork.Text(number.length() > 0 ? "sms://" + number + (port != null ? ":" + port : "") : null, null);
    }

    public void send(Message message) throws IOException {
        String address = message.getAddress().substring("sms://".length());
        int colon = address.indexOf(':');
        SmsNetwork.send(colon < 0 ? address : address.substring(0, colon), colon < 0 ? null : address.substring(colon + 1),
            ((TextMessage) message).getPayloadText());
    }

    public Message receive() throws IOException {
        if (number.length() > 0) {
            throw new IOException("sms://" + number + " is a client connection");
        }
        return SmsNetwork.receive(port, () -> closed);
    }

    public void close() {
        closed = true;
        if (number.length() == 0) {
            SmsNetwork.wake(port);
        }
    }
}
