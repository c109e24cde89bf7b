// Stand-in for OkGo (com.lzy.net:okgo, not served by any registry): the request facade the app
// calls as OkGo.post/get, getInstance().addCommonHeaders/addInterceptor/cancelAll, built over the
// served OkHttp 3.12.13. Written from the app's calls; both the OkGo 2.x untyped form
// (`OkGo.post(url)`) and the 3.x typed form (`OkGo.post<String>(url)`, Java `OkGo.<String>post(url)`)
// compile against it.
package com.lzy.okgo

import android.app.Application
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.request.GetRequest
import com.lzy.okgo.request.PostRequest
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object OkGo {
    private const val DEFAULT_TIMEOUT_SECONDS = 60L

    private var application: Application? = null
    private val interceptors = ArrayList<Interceptor>()
    private val commonHeaders = HttpHeaders()
    private var client: OkHttpClient? = null

    /**
     * Starts a fresh configuration for the given application: interceptors, common headers and the
     * client of an earlier init are dropped (a new Application means a new process run).
     */
    @JvmStatic
    fun init(app: Application) {
        synchronized(this) {
            client?.dispatcher()?.cancelAll()
            application = app
            interceptors.clear()
            commonHeaders.clear()
            client = null
        }
    }

    @JvmStatic
    fun getInstance(): OkGo = this

    /** Adds an application interceptor; it applies to every call made from now on. */
    fun addInterceptor(interceptor: Interceptor): OkGo {
        synchronized(this) {
            interceptors.add(interceptor)
            client = null
        }
        return this
    }

    /** Headers sent on every request from now on; a key given again replaces its value. */
    fun addCommonHeaders(headers: HttpHeaders): OkGo {
        synchronized(this) { commonHeaders.put(headers) }
        return this
    }

    /** A copy of the headers every request carries. */
    fun getCommonHeaders(): HttpHeaders = synchronized(this) { HttpHeaders(commonHeaders) }

    fun getOkHttpClient(): OkHttpClient {
        synchronized(this) {
            val existing = client
            if (existing != null) return existing
            val builder = OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            for (i in interceptors) builder.addInterceptor(i)
            val built = builder.build()
            client = built
            return built
        }
    }

    /** Cancels every queued and running call; their callbacks are not invoked. */
    fun cancelAll() {
        getOkHttpClient().dispatcher().cancelAll()
    }

    @JvmStatic
    fun post(url: String?): PostRequest = PostRequest(url)

    @JvmStatic
    @JvmName("postTyped")
    fun <T> post(url: String?): PostRequest = PostRequest(url)

    @JvmStatic
    fun get(url: String?): GetRequest = GetRequest(url)
}
