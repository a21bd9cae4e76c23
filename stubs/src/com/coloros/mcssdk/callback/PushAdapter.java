// Stand-in for the OPPO push SDK's PushAdapter (not served by any registry): empty PushCallback.
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public class PushAdapter implements PushCallback {
    public void onRegister(int result, String registerId) {
    }

    public void onUnRegister(int result) {
    }

    public void onGetAliases(int result, List<SubscribeResult> list) {
    }

    public void onSetAliases(int result, List<SubscribeResult> list) {
    }

    public void onUnsetAliases(int result, List<SubscribeResult> list) {
    }

    public void onGetTags(int result, List<SubscribeResult> list) {
    }

    public void onSetTags(int result, List<SubscribeResult> list) {
    }

    public void onUnsetTags(int result, List<SubscribeResult> list) {
    }

    public void onSetPushTime(int result, String pushTime) {
    }

    public void onGetPushStatus(int result, int status) {
    }

    public void onGetNotificationStatus(int result, int status) {
    }
}
