// Stand-in for Xiaomi MIMC's message callback (instant-messaging cloud service): incoming
// messages, server acks and send timeouts only.
package com.xiaomi.mimc;

import java.util.List;

public interface MIMCMessageHandler {
    void handleMessage(List<MIMCMessage> packets);

    void handleServerAck(MIMCServerAck serverAck);

    void handleSendMessageTimeout(MIMCMessage message);
}
