/*
 * Rewrites each outgoing OkHttp request before it is sent: it sets the User-Agent, then, by method
 * and URL substring, appends app, device, locale and timestamp fields either to the query string
 * or to a form body. Requests whose URL contains "buggyjs" also get an MD5 checksum built from the
 * same device id, version, locale and timestamp that are sent as parameters. The referrer is read
 * from SpUtils once per interceptor instance and reused for later requests.
 */
package com.example.config.net

import android.os.Build
import android.os.LocaleList
import com.example.config.App2
import com.example.config.DeviceId
import com.example.config.Logger
import com.example.config.Md5Hasher
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.umeng.analytics.MobclickAgent
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

class RequestInterceptor : Interceptor {
    /**
     * Stays empty until a non-blank stored value is read; once set, it is kept for the life of
     * this instance and never re-read, so later changes in SpUtils are not seen.
     */
    private var referrer = ""
    override fun intercept(chain: Interceptor.Chain): Response {
        // On API 24 and up the first entry of the user's locale list is used, and older devices
        // use the default locale. Its language and country form the locale field: en_US becomes
        // "en-us", and a locale without a country gives "en-".
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
        val request = chain.request()
        val builder = request.newBuilder()
        try {
            val url = request.url.toString()
            // Only URLs containing the video-info path get the fixed desktop browser string; every
            // other request carries the system http.agent value. Removing the header first leaves
            // a single User-Agent header.
            if (url.contains("www.youtube.com/get_video_info")) {
                builder.removeHeader("User-Agent")
                    .addHeader(
                        "User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36"
                    )
            } else {
                builder.removeHeader("User-Agent").addHeader("User-Agent", System.getProperty("http.agent")!!)
            }
            // The stored value is read twice, once to test for blank and once to assign. The
            // default passed to getString is also the fallback if it returns null.
            if (referrer.isEmpty() && !SpUtils.getInstances()
                    .getString(
                        AppConfigKeys.ApiConfig.getReferrerKey(),
                        AppConfigKeys.ApiConfig.getDefaultReferrer()
                    ).isNullOrBlank()
            ) {
                referrer = SpUtils.getInstances()
                    .getString(
                        AppConfigKeys.ApiConfig.getReferrerKey(),
                        AppConfigKeys.ApiConfig.getDefaultReferrer()
                    ) ?: AppConfigKeys.ApiConfig.getDefaultReferrer()
            }

        } catch (e: Exception) {
            // A failure in the header or referrer step is reported to analytics, and the request
            // still continues with whatever the builder holds so far.
            MobclickAgent.reportError(App2.AppContext.getContext(), e)
        }
        // Methods other than GET and POST, and URLs matching none of the substrings below, are
        // sent with only the User-Agent change.
        if (request.method == "GET") {
            if (request.url.toString().contains("buggyjs")) {
                // One timestamp feeds both the checksum input and the ts parameter; two separate
                // clock reads could differ, and then the two values would no longer agree.
                val currentTimeMillis = System.currentTimeMillis()
                // input of the request checksum, ending with the salt
                val str = "get" + request.url.encodedPath + DeviceId.deviceId + App2.AppContext.getContext().getString(
                    R.string.hel_name
                ) + "1.0.96" + locale.language.lowercase(Locale.getDefault()) + "-" + locale.country.lowercase(
                    Locale.getDefault()
                ) + currentTimeMillis + "42"
                Logger.log(TAG, "intercept: checksum input built")
                // The checksum covers, in this order, the method, encoded path, device id, a
                // string resource, version name, "language-country", timestamp and the final
                // constant, so reordering or changing any of them changes the hash.
                val md5 = Md5Hasher.md5(str)
                // addQueryParameter appends, so a parameter already in the URL with the same name
                // ends up twice instead of being replaced.
                val httpUrl = request.url.newBuilder()
                    .addQueryParameter(KEY_VERSION_NAME, "1.0.96")
                    .addQueryParameter(KEY_DEVICE_ID, DeviceId.deviceId.toString())
                    .addQueryParameter(KEY_BUNDLE_ID, App2.AppContext.getContext().getString(R.string.hel_name))
                    .addQueryParameter(
                        KEY_LOCALE, "${locale.language.lowercase(Locale.getDefault())}-${locale.country.lowercase(
                            Locale.getDefault()
                        )}"
                    )
                    .addQueryParameter(KEY_TIMESTAMP, currentTimeMillis.toString())
                    .addQueryParameter(KEY_CHECKSUM, md5)
                // The referrer is appended even when it is still empty, giving an empty referrer
                // value.
                httpUrl.addQueryParameter(KEY_REFERRER, referrer)
                builder.url(httpUrl.build())
                Logger.log(TAG, "intercept request: $httpUrl")
            } else if (request.url.toString().contains("mediahost.example") || request.url.toString().contains("mediaportal.example")
                || request.url.toString().contains("203.0.113.10")
            ) {
                // These hosts get no checksum and a fresh clock read for ts. Here bundleId is the
                // package name, not the string resource used for "buggyjs" URLs, and "Connection"
                // goes in as a query parameter, not a header.
                val url = request.url.newBuilder()
                    .addQueryParameter(KEY_VERSION_CODE, 96.toString())
                    .addQueryParameter(KEY_VERSION_NAME, "1.0.96")
                    .addQueryParameter("deviceType", "android")
                    .addQueryParameter("deviceModel", Build.MODEL)
                    .addQueryParameter("deviceBrand", Build.BRAND)
                    .addQueryParameter("sdk", Build.VERSION.SDK_INT.toString())
                    .addQueryParameter(KEY_CLIENT_ID, DeviceId.deviceId.toString())
                    .addQueryParameter(KEY_BUNDLE_ID, App2.AppContext.getContext().packageName.toString())
                    .addQueryParameter(
                        KEY_LOCALE, String.format(
                            "%s-%s",
                            locale.language.lowercase(Locale.getDefault()),
                            locale.country.lowercase(Locale.getDefault())
                        )
                    )
                    .addQueryParameter("Connection", "close")
                    .addQueryParameter(KEY_TIMESTAMP, System.currentTimeMillis().toString())
                url.addQueryParameter(KEY_REFERRER, referrer)
                builder.url(url.build())
                Logger.log(TAG, "intercept request: $url")
            }
        } else if (request.method == "POST") {
            // This follows the same scheme as the GET branch, except that the input starts with
            // "post" and ends with another string resource instead of the literal constant. The
            // body is not part of the checksum.
            if (request.url.toString().contains("buggyjs")) {
                val currentTimeMillis = System.currentTimeMillis()
                // input of the request checksum, ending with the salt
                val str = "post" + request.url.encodedPath + DeviceId.deviceId + App2.AppContext.getContext().getString(
                    R.string.hel_name
                ) + "1.0.96" + locale.language.lowercase(Locale.getDefault()) + "-" + locale.country.lowercase(
                    Locale.getDefault()
                ) + currentTimeMillis + App2.AppContext.getContext().getString(
                    R.string.sfs
                )
                Logger.log(TAG, "intercept: checksum input built")
                val md5 = Md5Hasher.md5(str)
                val body = request.body
                val httpUrl = request.url.newBuilder()
                    .addQueryParameter(KEY_VERSION_NAME, "1.0.96")
                    .addQueryParameter(KEY_DEVICE_ID, DeviceId.deviceId)
                    .addQueryParameter(KEY_BUNDLE_ID, App2.AppContext.getContext().getString(R.string.hel_name))
                    .addQueryParameter(
                        KEY_LOCALE, String.format(
                            "%s-%s",
                            locale.language.lowercase(Locale.getDefault()),
                            locale.country.lowercase(Locale.getDefault())
                        )
                    )
                    .addQueryParameter(KEY_TIMESTAMP, currentTimeMillis.toString())
                    .addQueryParameter(KEY_CHECKSUM, md5)
                httpUrl.addQueryParameter(KEY_REFERRER, referrer)
                builder.url(httpUrl.build())
                // The original body is re-attached unchanged; only the URL gains the new
                // parameters.
                builder.post(body!!)
            } else if (request.url.toString().contains("mediahost.example") || request.url.toString().contains("mediaportal.example")
                || request.url.toString().contains("203.0.113.10")
            ) {
                val body = request.body
                // Only form bodies are extended, and other body types sent to these hosts pass
                // through untouched. FormBody cannot be modified, so a new one is built from the
                // existing pairs followed by the extra fields.
                if (body is FormBody) {
                    val newFormBody = FormBody.Builder()
                    val formBody = body as FormBody
                    for (i in 0 until formBody.size) {
                        // Copying the encoded name and value keeps the original percent-encoding
                        // as it was.
                        newFormBody.addEncoded(formBody.encodedName(i), formBody.encodedValue(i))
                    }
                    // addEncoded takes its arguments as already encoded, so these values go into
                    // the body exactly as given.
                    newFormBody.addEncoded(KEY_VERSION_CODE, 96.toString())
                        .addEncoded(KEY_VERSION_NAME, "1.0.96")
                        .addEncoded("deviceType", "android")
                        .addEncoded("deviceModel", Build.MODEL)
                        .addEncoded("deviceBrand", Build.BRAND)
                        .addEncoded("sdk", Build.VERSION.SDK_INT.toString())
                        .addEncoded(KEY_CLIENT_ID, DeviceId.deviceId.toString())
                        .addEncoded(KEY_BUNDLE_ID, App2.AppContext.getContext().packageName.toString())
                        .addEncoded(
                            KEY_LOCALE, String.format(
                                "%s-%s",
                                locale.language.lowercase(Locale.getDefault()),
                                locale.country.lowercase(Locale.getDefault())
                            )
                        )
                    newFormBody.addEncoded("Connection", "close")
                        .addEncoded(KEY_TIMESTAMP, System.currentTimeMillis().toString())
                    newFormBody.addEncoded(KEY_REFERRER, referrer)
                    builder.post(newFormBody.build())
                    // The URL is unchanged in this branch, so the log shows the original address;
                    // the added fields are only in the body.
                    Logger.log(TAG, "intercept request: " + request.url)
                }
            }
        }
        // Proceeds with the rebuilt request whichever branch ran, including when no branch changed
        // anything.
        return chain.proceed(builder.build())
    }

    /**
     * These constants hold the parameter names used in both the query strings and the form bodies,
     * plus the tag for the log lines.
     */
    companion object {

        private const val TAG = "b"
        private const val KEY_DEVICE_ID = "deviceId"
        private const val KEY_BUNDLE_ID = "bundleId"
        private const val KEY_LOCALE = "locale"
        private const val KEY_VERSION_NAME = "vn"
        private const val KEY_VERSION_CODE = "vc"
        private const val KEY_CLIENT_ID = "clientId"
        private const val KEY_TIMESTAMP = "ts"
        private const val KEY_CHECKSUM = "checksum"
        private const val KEY_REFERRER = "referrer"
    }
}
