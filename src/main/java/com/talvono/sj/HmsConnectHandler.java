/*
 * Logs the integer result of a push-service connection attempt and does nothing else, although it
 * keeps the MainActivity it was built with.
 */
package com.talvono.sj;

import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;

class HmsConnectHandler implements ConnectHandler {
    final MainActivity mainActivity;

    HmsConnectHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onConnect(int rst) {
        Log.e("HMS connect end:", "res" + rst);

    }
}
