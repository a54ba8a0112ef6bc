// Stands in for Retrofit's RxJava 3 call adapter (com.squareup.retrofit2:adapter-rxjava3), which no
// registry here serves: create() adapts Observable, Single and Completable return types; each
// subscription executes a clone of the call and emits its body, or a retrofit2.HttpException.
package retrofit2.adapter.rxjava3

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class RxJava3CallAdapterFactory private constructor() : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val raw = getRawType(returnType)
        if (raw == Completable::class.java) return Adapter(Void::class.java, raw)
        if (raw != Observable::class.java && raw != Single::class.java) return null
        return Adapter(getParameterUpperBound(0, returnType as ParameterizedType), raw)
    }

    private class Adapter(private val type: Type, private val raw: Class<*>) : CallAdapter<Any, Any> {
        override fun responseType(): Type = type

        override fun adapt(call: Call<Any>): Any {
            val body = { call.clone().execute().let { if (it.isSuccessful) it.body() else throw HttpException(it) } }
            return when (raw) {
                Completable::class.java -> Completable.fromAction { body() }
                Single::class.java -> Single.fromCallable { body()!! }
                else -> Observable.fromCallable { body()!! }
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(): RxJava3CallAdapterFactory = RxJava3CallAdapterFactory()
    }
}
