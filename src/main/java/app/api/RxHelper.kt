package app.api

import android.content.Context
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxHelper {

    /**
     * Work on an IO thread, results on the main thread (bridge calls arrive on the web view's thread).
     */
    @JvmStatic
    fun <T> applySchedulers(context: Context): ObservableTransformer<T, T> =
            ObservableTransformer<T, T> { upstream ->
                upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            }

    @JvmStatic
    fun <T> bindToLifecycle(activity: Context): ObservableTransformer<T, T> = applySchedulers(activity)
}
