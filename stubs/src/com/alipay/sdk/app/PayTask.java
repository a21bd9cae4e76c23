// Stand-in for the Alipay SDK's PayTask (billing; not served by any registry): no payment is made, every
// call answers "not paid" (6001, cancelled). Only a test may set `answer` to a paid result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static String answer = "resultStatus={6001};memo={操作已经取消。};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }
}
