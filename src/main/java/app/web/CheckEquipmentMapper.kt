/*
 * An RxJava mapping step that ignores the incoming map and switches the chain to a GET of the
 * equipment check endpoint.
 */
package app.web

import app.api.ApiClient
import com.meltatec.mpmtv.model.BaseModels
import com.meltatec.mpmtv.networks.HashMapNull
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class CheckEquipmentMapper(
        private val id: Ref.ObjectRef<String>
) : Function<HashMapNull, Observable<BaseModels<Any>>> {

    @Throws(Exception::class)
    override fun apply(it: HashMapNull): Observable<BaseModels<Any>> {


        // The id is read from the shared Ref cell when apply runs, not when the mapper is built.
        return ApiClient.getInstance().apiService.fetchData("https://api.vendor.example/iotplatform/api/equipmentUnitRel/checkEquipment?id=" + id.element)
    }
}
