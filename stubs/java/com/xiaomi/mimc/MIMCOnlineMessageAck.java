// Stand-in for Xiaomi MIMC's online-message ack (instant-messaging cloud service). The app only
// names the type; the stand-in hub never sends online messages, so none is ever made.
package com.xiaomi.mimc;

public class MIMCOnlineMessageAck {
}
