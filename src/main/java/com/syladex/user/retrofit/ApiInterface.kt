/*
 * Declares the backend HTTP endpoints as a Retrofit service, which
 * RetrofitClient.getRetrfitInstance binds to a base URL; each relative path here is resolved
 * against that URL. Every method returns an unexecuted Call whose JSON body is converted to the
 * named response type, so nothing is sent until the caller executes or enqueues it. Only
 * getLoginOTP, register and getCategory omit the Authorization header, and every other call needs
 * the caller to pass the full header value. Three methods share the account_info_user path and
 * differ only in body encoding and fields.
 */
package com.syladex.user.retrofit

import com.syladex.user.response.AddUpdateProfileResponse
import com.syladex.user.response.AllEventsReponse
import com.syladex.user.response.BannerResponse
import com.syladex.user.response.CancelEventResponse
import com.syladex.user.response.CategoryResponse
import com.syladex.user.response.CitiesResponse
import com.syladex.user.response.CompletedEventsResponse
import com.syladex.user.response.EventEnrollResponse
import com.syladex.user.response.EventsResponse
import com.syladex.user.response.FilterResponse
import com.syladex.user.response.GetProfileResponse
import com.syladex.user.response.LoginResponse
import com.syladex.user.response.RegisterResponse
import com.syladex.user.response.RequestAmountResponse
import com.syladex.user.response.TransactionResponse
import com.syladex.user.response.UpcomingEventsResponse
import com.syladex.user.response.WalletResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiInterface {
    /**
     * Sends phone and code as form fields with no Authorization header and parses the reply into
     * LoginResponse.
     */
    @FormUrlEncoded
    @POST("api/user/otp")
    fun getLoginOTP(@Field("phone") phone: String,
                    @Field("code") code:String): Call<LoginResponse>
    /**
     * All nine form fields are non-null parameters, so every key, including referalcode and
     * findus, is always present in the body.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    fun register(@Field("email") email: String,
                    @Field("phone") phone:String,
                    @Field("first_name") firstName:String,
                    @Field("last_name") last_name:String,
                    @Field("findus") findus:String,
                    @Field("gender") gender:String,
                    @Field("category") category:String,
                    @Field("referalcode") referalcode:String,
                    @Field("dob") dob:String):Call<RegisterResponse>
    /**
     * Unlike getCategoryList below, this fetch lives under api/user and sends no Authorization
     * header; both parse into CategoryResponse.
     */
    @GET("api/user/category")
    fun getCategory(): Call<CategoryResponse>
    @GET("api/service/services/category")
    fun getCategoryList(@Header("Authorization") authHeader: String):Call<CategoryResponse>
    /**
     * The Part annotation has no name because a MultipartBody.Part already carries its own
     * form-data name and content headers, which the caller sets when building it.
     */
    @Multipart
    @POST("api/service/services/account_info_user")
    fun UploadProfileImage(
        @Header("Authorization") authHeader: String,
        @Part files: MultipartBody.Part
    ): Call<AddUpdateProfileResponse>


    /**
     * Retrofit leaves null form fields out of the body, so only the non-null profile values are
     * sent on this shared account_info_user path.
     */
    @FormUrlEncoded
    @POST("api/service/services/account_info_user")
    fun UploadProfileName(
        @Header("Authorization") authHeader: String,
        @Field("first_name") firstName: String?,
        @Field("last_name") lastName: String?,
        @Field("dob") dob: String?,
        @Field("facebook") facebook: String?,
        @Field("instagram") instagram: String?,
        @Field("twitter") twitter: String?,
        @Field("youtube") youtube: String?,
        @Field("bio") bio:String?,
        @Field("category")category:String?
    ): Call<AddUpdateProfileResponse>

    @GET("api/service/services/user_profile")
    fun getProfile(@Header("Authorization") authHeader: String):Call<GetProfileResponse>

    /**
     * Same path as the two profile uploads but carries payment and bank details; null parameters
     * are likewise omitted from the form body.
     */
    @FormUrlEncoded
    @POST("api/service/services/account_info_user")
    fun AddorUpdateAccountInfo(
        @Header("Authorization") authHeader: String,
        @Field("phone_pe") phonePE: String?,
        @Field("google_pay") googlePay: String?,
        @Field("bhim") bhim: String?,
        @Field("account_holder_name") accountName: String?,
        @Field("account_number") accountNumber: String?,
        @Field("ifsc_code") ifscCode: String?,
        @Field("branch") branch: String?,
        @Field("pan") pan: String?
    ): Call<AddUpdateProfileResponse>
    @GET("api/service/services/city")
    fun getCities(@Header("Authorization") authHeader: String):Call<CitiesResponse>
    @GET("api/service/services/banner") fun getBanner(@Header("Authorization") authHeader: String): Call<BannerResponse>

    /**
     * Both ids travel as strings, so the caller converts numeric ids before calling.
     */
    @FormUrlEncoded
    @POST("api/service/services/filter") fun Filter(
        @Header("Authorization") authHeader: String,
        @Field("city_id") cityId:String,
        @Field("cat_id") catId:String):Call<FilterResponse>

    /**
     * Coordinates are posted as strings, so their formatting and precision are decided by the
     * caller.
     */
    @FormUrlEncoded
    @POST("api/service/services/current_location") fun getEvents(
        @Header("Authorization") authHeader: String,
        @Field("latitude") latitude:String,
        @Field("longitude") longitude:String):Call<EventsResponse>


    /**
     * The upcoming, completed and all-events lists each take only the header but parse into
     * separate response types.
     */
    @GET("api/service/services/user_upcoming_events")
    fun getUpcomingEvents(@Header("Authorization") authHeader: String):Call<UpcomingEventsResponse>

    @GET("api/service/services/user_completed_events")
    fun getCompletedEvents(@Header("Authorization") authHeader: String):Call<CompletedEventsResponse>

    @GET("api/service/services/user_all_events")
    fun getAllEvents(@Header("Authorization") authHeader: String):Call<AllEventsReponse>

    @GET("api/service/services/wallet")
    fun getWalletAmount(@Header("Authorization") authHeader: String):Call<WalletResponse>

    @GET("api/service/services/transaction")
    fun getTransaction(@Header("Authorization")authHeader: String):Call<TransactionResponse>
    /**
     * Reuses EventsResponse, the type returned by the location query, and adds the event id; the
     * enroll, request-amount and cancel calls that follow each post one form field besides the
     * header.
     */
    @FormUrlEncoded
    @POST("api/service/services/event_details")
    fun getEventDetails(@Header("Authorization") authHeader: String,
        @Field("id") id:String,
                        @Field("latitude")latitude:String,
                        @Field("longitude")longtude:String):Call<EventsResponse>
    @FormUrlEncoded
    @POST("api/service/services/event_enroll")
    fun eventEnroll(@Header("Authorization")authHeader:String,
        @Field("event_id")eventId:String):Call<EventEnrollResponse>
    @FormUrlEncoded
    @POST("api/service/services/request_amount") fun RequestAmount(@Header("Authorization")authHeader:String,
                                                                   @Field("amount")amount:String):Call<RequestAmountResponse>
    @FormUrlEncoded
    @POST("api/service/services/cancel_event") fun CancelEvent(@Header("Authorization")authHeader:String,
                                                                   @Field("event_id")eventId:String):Call<CancelEventResponse>
}
