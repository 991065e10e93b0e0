/*
 * Wraps a single shared OkHttp client for the app's HTTP API. fetchApiInfo must finish first: it
 * fetches the remote config, takes the base URL from it, then registers the device and stores the
 * returned user. Every other call goes through postRequest, which builds its URL from that base
 * URL and fails at once while the base URL is still empty. Results reach each caller through a
 * (content, success) callback, and most paths post that callback to the UI thread.
 */
package com.welnetra.meet

import android.content.Context
import android.provider.Settings
import app.mood.Logger
import app.mood.model.AdRequest
import app.mood.model.ApiResponse
import app.mood.model.AppConfig
import app.mood.model.User
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.jetbrains.anko.runOnUiThread
import java.io.IOException
import java.util.concurrent.TimeUnit

object ApiClient {

    /**
     * Empty until fetchApiInfo parses a config. postRequest treats the empty value as "not
     * configured" and reports failure without sending anything.
     */
    private var baseUrl = ""

    private val client: OkHttpClient

    init {
        // The interceptor is added at level NONE, so it logs nothing until the level is raised.
        val logging = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.NONE)
        // Connect attempts give up after 15 seconds, and reads or writes after 30. A connection
        // failure may be retried once by OkHttp before onFailure runs.
        client = OkHttpClient.Builder().addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Always asks for the first page of ten items, in the app's current language.
     */
    fun fetchContentList(httpCall: (content: String, success: Boolean) -> Unit) {
        val formBody = FormBody.Builder()
                .add("offset", "0")
                .add("limit", "10")
                .add("language", CustomApplication.language)
                .build()

        postRequest(formBody, "content/list", httpCall)
    }

    fun registerDevice(httpCall: (content: String, success: Boolean) -> Unit) {

        // The device number falls back in order: DeviceInfo's value, then the platform ANDROID_ID,
        // then the current time in milliseconds. A device with neither identifier therefore gets a
        // new number on each call.
        var deviceNum: String? = DeviceInfo.getDeviceNum(CustomApplication.instance)
        val deviceModel = DeviceInfo.getDeviceModel()
        val sdkVersion = DeviceInfo.getSdkVersion()

        if (deviceNum.isNullOrEmpty()) {
            deviceNum = Settings.System.getString(CustomApplication.instance.contentResolver, Settings.Secure.ANDROID_ID)

            if (deviceNum.isNullOrEmpty())
                deviceNum = System.currentTimeMillis().toString()
        }

        // The elvis is only for the compiler, since the fallback chain above always leaves a
        // non-empty value.
        val formBody = FormBody.Builder()
                .add("deviceNum", deviceNum ?:"")
                .add("deviceModel", deviceModel)
                .add("sdkVersion", sdkVersion)
                .build()

        postRequest(formBody, "user/saveData", httpCall)
    }


    // Loads the API configuration, then registers the device and stores the returned user.
    fun fetchApiInfo(httpCall: (content: String, success: Boolean) -> Unit) {

        // Builds the URL by appending the app variant and version name as query parameters, so the
        // server can return a config for that build.
        try {
            val request = Request.Builder()
                    // The system property mood.configUrl points the app at another config server.
                    .url(System.getProperty("mood.configUrl", "https://api.example/index.php/Home/Index/getApi") + "?appid=" + CustomApplication.instance.variant + "&version=" + CustomApplication.instance.versionName)
                    .get()
                    .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    Logger.log("onFailure ----> ", call.toString() + " + " + e?.message)
                    httpCall("", false)
                }

                override fun onResponse(call: Call?, response: Response?) {
                    // A missing response or body becomes "", which the length check below treats
                    // as a failed config fetch.
                    val json = response?.body()?.string()?:""
                    if(json.length > 0) {
                        Logger.log("json ----> ", json)

                        try {
                            val gson = Gson()
                            val appConfig = gson.fromJson<AppConfig>(json, AppConfig::class.java)
                            CustomApplication.instance.appConfig = appConfig
                            // A config with no url field sets the base URL to "", so the
                            // registration below fails immediately in postRequest.
                            baseUrl = appConfig.url?:""
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Registration starts only after baseUrl is set, because postRequest needs
                        // it.
                        registerDevice{body, success ->
                            if(success){
                                try {
                                    // The User is parsed from the registration body, not from the
                                    // config.
                                    val type = object : TypeToken<ApiResponse<User>>() {}.type
                                    val user = Gson().fromJson<ApiResponse<User>>(body, type).data

                                    // The user is stored only if no positive user id is saved yet.
                                    // A device that is already registered keeps its stored id,
                                    // name and picture.
                                    if (CustomApplication.instance.userId <= 0) {
                                        user?.let {
                                            // Saves the user id, name and picture under "appData",
                                            // then mirrors the id and the user object into the
                                            // application.
                                            CustomApplication.instance.getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putInt("userId", user.id).apply()
                                            CustomApplication.instance.getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putString("name", user.name).apply()
                                            CustomApplication.instance.getSharedPreferences("appData", Context.MODE_PRIVATE).edit().putString("headPicture", user.headPicture).apply()
                                            CustomApplication.instance.userId = user.id

                                            CustomApplication.instance.userInfo = it
                                        }
                                    }

                                    // The config JSON, not the registration body, goes to the
                                    // caller on success. If parsing the registration throws, the
                                    // caller is told of the failure.
                                    CustomApplication.instance.runOnUiThread {
                                        httpCall(json, true)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    httpCall("", false)
                                }
                            }
                            else{
                                httpCall("", false)
                            }
                        }
                    }
                    else {
                        // An empty config body sets no base URL and registers nobody, so it is
                        // reported as a failure.
                        CustomApplication.instance.runOnUiThread {
                            httpCall(json, false)
                        }
                    }
                }
            })

        } catch (e: Exception) {
            CustomApplication.instance.runOnUiThread {
                httpCall("", false)
            }
        }
    }

    /**
     * Reports success=true for any HTTP response, whatever its status code. Only a transport
     * error, an empty base URL or an exception while building the request gives false with "".
     */
    private fun postRequest(formBody: RequestBody, api: String, httpCall: (content: String, success: Boolean) -> Unit) {

        if(baseUrl.isEmpty()) {
            CustomApplication.instance.runOnUiThread {
                httpCall("", false)
            }
            return
        }

        try {
            val request = Request.Builder()
                    .url(baseUrl + "/api/v1/" + api)
                    .addHeader("userId", CustomApplication.instance.userId.toString())
                    .addHeader("channelNum", "phone")
                    .post(formBody)
                    .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    Logger.log("onFailure ----> ", call.toString() + " + " + e?.message)
                    CustomApplication.instance.runOnUiThread {
                        httpCall("", false)
                    }
                }

                override fun onResponse(call: Call?, response: Response?) {
                    // A null body is passed on as "" but still counts as success.
                    val json = response?.body()?.string() ?: ""
                    Logger.log("json ----> ", json)
                    CustomApplication.instance.runOnUiThread {
                        httpCall(json, true)
                    }
                }
            })

        } catch (e: Exception) {
            CustomApplication.instance.runOnUiThread {
                httpCall("", false)
            }
        }

    }

    /**
     * Sends only the language. The content returned depends on the server.
     */
    fun fetchContent(httpCall: (content: String, success: Boolean) -> Unit) {

        val formBody = FormBody.Builder()
                .add("language", CustomApplication.language)
                .build()

       postRequest(formBody, "content/get", httpCall)
    }

    fun insertInfo(content: String, httpCall: (content: String, success: Boolean) -> Unit) {
        val formBody = FormBody.Builder()
                .add("content", content)
                .add("language", CustomApplication.language)
                .build()

        postRequest(formBody, "info/insert", httpCall)

    }

    /**
     * The offset is passed through as a decimal string, with a fixed page size of 20, unlike the
     * 10 used by fetchContentList.
     */
    fun fetchPageList(offset: Int, httpCall: (content: String, success: Boolean) -> Unit) {
        val formBody = FormBody.Builder()
                .add("offset", offset.toString())
                .add("limit", "20")
                .add("language", CustomApplication.language)
                .build()

        postRequest(formBody, "page/list", httpCall)
    }

    /**
     * The callback defaults to a no-op, so callers can send ad events without waiting for a
     * result.
     */
    fun submitAd(adId: String, adType: String, adTimes: Int? = null, submitType: Int? = null, referenceData: String? = null, httpCall: (content: String, success: Boolean) -> Unit = { _, _ -> } ) {
        val adRequest = AdRequest(CustomApplication.instance.userId, adId, adType, adTimes, submitType, referenceData)
        try {
            val gson = Gson()
            val json = gson.toJson(adRequest)

            // Unlike the other calls, this one sends the AdRequest as a JSON body and not as form
            // fields. It goes through postRequest, so it gets the same headers and success rules.
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)

            // If serialization throws, the exception is caught silently and httpCall is never
            // invoked.
            postRequest(body, "notes/ad", httpCall)
        } catch (e: Exception) {

        }


    }
}
