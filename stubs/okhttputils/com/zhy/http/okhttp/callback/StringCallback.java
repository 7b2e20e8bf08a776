/* 替代品 (stubs/): 以字符串交回响应体 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Has no onBefore, onAfter or inProgress hooks, unlike the library's Callback.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
