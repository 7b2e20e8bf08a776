/*
 * 替代品 (stubs/): com.zhy:okhttputils 不在任何仓库里, 这里只写本项目调用的成员.
 * 请求交给 okhttp3 去发, 回调在主线程.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
