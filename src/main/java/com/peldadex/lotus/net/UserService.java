/*
 * Declares the Retrofit calls for a user account: simulated purchase, login, SMS sending, profile
 * update, logout, image upload, feedback and the order list. Each method returns a Retrofit Call
 * wrapping a Data envelope, so the caller runs it with execute or enqueue and reads the payload
 * from Data. Login and update send a JSON body with explicit content headers, while sms and
 * feedback pass their single argument as a query parameter.
 */
package com.peldadex.lotus.net;

import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.GameOrder;
import com.peldadex.lotus.model.OrderResult;
import com.peldadex.lotus.model.ParamLogin;
import com.peldadex.lotus.model.ParamUpdateUser;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserService {

    /**
     * 异步模拟购买
     */
    @POST("/user/consumeAsync")
    Call<Data<OrderResult>> consumeAsync(@Body GameOrder order);

    /**
     * 登陆
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/user/login")
    Call<Data<User>> login(@Body ParamLogin paramLogin);

    /**
     * 发送短信
     */
    @POST("/user/sms")
    Call<Data> sms(@Query("phone") String phone);

    /**
     * 更新用户信息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/user/update")
    Call<Data<String>> update(@Body ParamUpdateUser paramUpdateUser);

    /**
     * 登出
     */
    @POST("/user/logout")
    Call<Data> logout();

    /**
     * 上传图片
     */
    @Multipart
    @POST("/upload/image")
    Call<Data<String>> upload(@Part MultipartBody.Part file);

    /**
     * 反馈
     */
    @POST("/user/feedback")
    Call<Data> feedback(@Query("feedback") String feedback);

    /**
     * 订单列表
     */
    @POST("/user/orderList")
    Call<Data<List<GameOrder>>> orderList();
}
