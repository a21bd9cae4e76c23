/*
 * Extracts the resultStatus value from Alipay's raw result string; it stays null when the input is
 * null or holds no such part.
 */
package com.lorbetec.aplipay;

/** Alipay's answer to PayTask.pay: "resultStatus={9000};memo={...};result={...}" (9000 paid, 8000 pending). */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Example: "resultStatus={9000};memo={}" yields "9000".
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
