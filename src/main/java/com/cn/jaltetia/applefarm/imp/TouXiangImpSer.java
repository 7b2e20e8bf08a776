package com.cn.jaltetia.applefarm.imp;

import java.io.File;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public  interface TouXiangImpSer {

    /**
     * All three values, including the File, are sent as query parameters.
     */
    @POST("updateUser")
    Call<String> getString(@Query("PHPSESSID") String session, @Query("file") File file,@Query("head") String base64Head);



}
