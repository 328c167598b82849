// Stand-in for the Aliyun push service handle (a push cloud service, not rebuilt): only the
// device id, got from noonesdk.PushServiceFactory.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    /** This install's push device id; null before PushServiceFactory.init. */
    String getDeviceId();
}
