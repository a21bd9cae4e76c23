// Stand-in for Huawei's HMS Agent (not served by any registry); no token ever arrives.
package com.huawei.android.hms.agent;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    public static class Push {
        public static void getToken(GetTokenHandler handler) {
        }
    }
}
