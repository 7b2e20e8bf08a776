package com.cn.jaltetia.applefarm.imp;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public  interface TouXiangImpSer {

    /**
     * The session goes in the query; the image file and the head value are sent as multipart parts.
     */
    @Multipart
    @POST("updateUser")
    Call<String> getString(@Query("PHPSESSID") String session, @Part MultipartBody.Part file,@Part("head") String base64Head);



}
