package com.ralrarix.cus.pay.alipay;

import android.text.TextUtils;

/**
 * The result string that PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={...}. resultStatus "9000" means paid, "8000" means the
 * result is still being confirmed, anything else means not paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            // The key is matched with its "={" so that "result" does not also take
            // "resultStatus".
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    /**
     * The text between key={ and the last }.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int end = content.lastIndexOf("}");
        if (end < prefix.length()) {
            return content.substring(prefix.length());
        }
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
