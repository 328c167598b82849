// Stand-in for Xiaomi MIMC's constants (an instant-messaging cloud service): only the online status.
package com.xiaomi.mimc.common;

public class MIMCConstant {
    public enum OnlineStatus { ONLINE, OFFLINE }
}
