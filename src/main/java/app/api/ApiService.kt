/*
 * Retrofit endpoints for the app's HTTP calls, each returning an RxJava Observable that performs
 * the request when subscribed. Methods annotated with a bare GET or POST take their address at
 * call time through the Url parameter, while the others resolve their fixed path against the
 * Retrofit base URL. Most calls send a "lang" header. Form and query parameters are passed as a
 * HashMapNull, and each entry becomes one field or query parameter.
 */
package app.api

import com.meltatec.mpmtv.model.BaseModels
import com.meltatec.mpmtv.model.ChackTokenModel
import com.meltatec.mpmtv.model.IsLoginModel
import com.meltatec.mpmtv.model.LoginModel
import com.meltatec.mpmtv.model.PictureModel
import com.meltatec.mpmtv.networks.HashMapNull
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiService {
    @GET
    fun fetchUrl(@Url url: String): Observable<String>

    /**
     * Declaring this as an operator lets Kotlin callers write apiService[url, params]. Every map
     * entry is appended to the URL's query string.
     */
    @GET
    operator fun get(@Url url: String, @QueryMap params: HashMapNull): Observable<String>

    @GET("usercenter/authenticate/phonecode")
    fun getPhoneCode(@Header("lang") lang: String, @Query("phone") phone: String): Observable<BaseModels<Any>>

    /**
     * The file travels as the multipart body, but the params map goes into the query string, not
     * into extra multipart parts.
     */
    @Multipart
    @POST
    fun upLoadImg(@Header("lang") lang: String, @Url url: String, @Part file: MultipartBody.Part, @QueryMap params: HashMapNull): Observable<BaseModels<PictureModel?>?>

    @GET
    fun fetchData(@Url url: String): Observable<BaseModels<Any>>

    /**
     * Each FieldMap entry is sent as one form-encoded field of the token request body.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun getOAuthAccessToken(@Header("lang") lang: String, @FieldMap params: HashMapNull): Observable<LoginModel>

    @GET("oauth/check_token")
    fun getCheckToken(@Header("lang") lang: String, @Query("token") token: String): Observable<ChackTokenModel>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped. The relative paths above keep that segment.
     */
    @FormUrlEncoded
    @POST("/valid/standardlogin")
    fun standardLogin(@Header("lang") lang: String, @FieldMap params: HashMapNull): Observable<BaseModels<IsLoginModel>>

    /*
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("usercenter/authenticate/forgotPassword")
    fun forgotpwd(@Header("lang") lang: String, @FieldMap params: HashMapNull): Observable<BaseModels<Any>>
}
