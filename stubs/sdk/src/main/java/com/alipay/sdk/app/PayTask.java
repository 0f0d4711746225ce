// Stand-in for the Alipay SDK's PayTask. There is no Alipay here, so every payment ends unpaid: the
// answer is Alipay's result string with status 6001 (the user left without paying).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={Alipay is not available here};result={}";
    }
}
