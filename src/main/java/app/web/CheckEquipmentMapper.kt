package app.web

import app.api.ApiClient
import com.meltatec.mpmtv.model.BaseModels
import com.meltatec.mpmtv.networks.HashMapNull
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Ignores the incoming map; the call is made only when applied.
 */
class CheckEquipmentMapper(
        private val id: String
) : Function<HashMapNull, Observable<BaseModels<Any>>> {

    @Throws(Exception::class)
    override fun apply(it: HashMapNull): Observable<BaseModels<Any>> {


        return ApiClient.getInstance().apiService.fetchData("https://api.vendor.example/iotplatform/api/equipmentUnitRel/checkEquipment?id=" + id)
    }
}
