/*
 * Parses a raw JSON response into a WebModel and logs it. It also stores the raw text in the
 * shared WebModel.paramsString, which later readers see.
 */
package app.web

import android.util.Log
import app.util.JsonUtils
import com.meltatec.mpmtv.model.WebModel
import io.reactivex.functions.Function

object WebModelParser : Function<String, WebModel> {


    override fun apply(t: String): WebModel {
        val model = JsonUtils.fromJson(t, WebModel::class.java)
        Log.e("https", t)
        WebModel.paramsString=t
        return model
    }
}
