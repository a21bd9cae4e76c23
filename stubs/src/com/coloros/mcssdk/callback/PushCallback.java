// Stand-in for the OPPO push SDK's PushCallback (not served by any registry); nothing ever calls it.
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {
    void onRegister(int result, String registerId);

    void onUnRegister(int result);

    void onGetAliases(int result, List<SubscribeResult> list);

    void onSetAliases(int result, List<SubscribeResult> list);

    void onUnsetAliases(int result, List<SubscribeResult> list);

    void onGetTags(int result, List<SubscribeResult> list);

    void onSetTags(int result, List<SubscribeResult> list);

    void onUnsetTags(int result, List<SubscribeResult> list);

    void onSetPushTime(int result, String pushTime);

    void onGetPushStatus(int result, int status);

    void onGetNotificationStatus(int result, int status);
}
