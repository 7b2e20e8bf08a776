/*
 * Copies the resultStatus and result entries out of a pay result map. A missing key leaves that
 * field null, and a null map throws.
 */
package com.cn.jaltetia.applefarm.utils;

import java.util.Map;

/**
 * 支付宝支付结果，解析 PayTask.payV2 返回的 Map
 */
public class PayResult {
    private String resultStatus;//状态码，9000 为支付成功
    private String result;//支付结果

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
