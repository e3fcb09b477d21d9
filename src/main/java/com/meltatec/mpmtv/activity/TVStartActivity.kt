/*
 * Decides at launch whether this TV device opens the web screen directly or goes to the login
 * screen. initData, run from BaseActivity.onCreate, reads the device id and sends it to a
 * device-check endpoint. If the reply has code 200 and an object holding both an org id and a
 * token, openWebPage stores them and opens TVWebViewActivity. Any other reply sends the user to
 * TVLoginActivity. If the network is down or the request fails, routeToNextPage reuses the values
 * saved by an earlier successful check. Each handled outcome ends with finish(), so this screen
 * does not stay on the back stack.
 */
package com.meltatec.mpmtv.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.internal.LinkedTreeMap
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.base.BaseObserver
import com.meltatec.mpmtv.model.BaseModels
import com.meltatec.mpmtv.networks.HashMapNull
import com.meltatec.mpmtv.utlis.NetworkUtils
import app.api.ApiClient
import app.api.RxHelper
import app.util.ActivityUtils
import app.util.PrefKeys
import app.util.SharedPrefs
import app.util.ToastUtils
import app.shared.core.utils.device.DeviceUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class TVStartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_tv_start
    }

    override fun initViews() {

    }

    /**
     * The check starts as soon as the layout and views are set up; there is no user action
     * involved.
     */
    override fun initData() {
        val deviceId = DeviceUtils.getDeviceId(this)
        checkEquipment(deviceId)
    }

    /**
     * The HashMapNull item only supplies a single emission; concatMap ignores it and issues one
     * GET with deviceId appended to the query, and the observer is handed this activity's
     * CompositeDisposable, which BaseActivity disposes in onDestroy.
     */
    fun checkEquipment(deviceId:String){
        Observable.just(HashMapNull())
                .concatMap { ApiClient.getInstance().apiService.fetchData("https://api.vendor.example/iotplatform/api/equipmentUnitRel/checkEquipment?id="+deviceId) }
                .compose(RxHelper.applySchedulers(this))
                .subscribe(object : BaseObserver<BaseModels<Any>>(getDisposables()) {
                    // This runs before the request goes out, so with no network the request is
                    // cancelled and the saved binding is tried at once (needLogin false).
                    override fun onSubscribe(d: Disposable) {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            d.dispose() //已跳转，不再请求
                            ToastUtils.showToast(R.string.please_open_the_network)
                            routeToNextPage(false)
                        }
                    }

                    override fun onSuccess(t: BaseModels<Any>) {
                        // With T = Any, Gson decodes a JSON object into LinkedTreeMap; a null,
                        // string or array payload, or any code other than 200, takes the else
                        // branch and forces login.
                        if (200 == t.code && t.datas is LinkedTreeMap<*,*>) {
                            val value = t.datas as LinkedTreeMap<*, *>
                            // The response map is read with the same PrefKeys constants used for
                            // SharedPrefs, so the response field names must equal those constants.
                            val orgId = value[PrefKeys.ORG_ID] as String?
                            val token = value[PrefKeys.TOKEN] as String?
                            if (orgId == null || token == null) {
                                // A reply that is missing either value forces a new login instead
                                // of reusing old saved values.
                                ToastUtils.showToast(R.string.error_token_orgid_null)
                                routeToNextPage(true)
                                return
                            }
                            openWebPage(deviceId, token, orgId)
                        }else{
                            // datas may be null, in which case the toast shows "null".
                            ToastUtils.showFormattedToast(t.datas.toString())
                            routeToNextPage(true)
                        }
                    }

                    // Transport-level failures are not treated as an unbound device, so a stored
                    // binding can still open the web page.
                    override fun onError(reason: BaseObserver.ExceptionReason) {
                        super.onError(reason)
                        routeToNextPage(false)

                    }

                    override fun onError(msg: String) {
                        ToastUtils.showFormattedToast(msg)
                        routeToNextPage(false)
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Given deviceId "D1", orgId "7" and token "abc", this produces the fixed base followed by
     * ?deviceId=D1&orgId=7&token=abc, passed under "webUrl".
     */
    fun openWebPage(deviceId: String, token: String, orgId: String) {
        val bundle = Bundle()
        val httpUrl = StringBuilder()
        httpUrl.append("https://cloudscreen.vendor.example/#/?deviceId=$deviceId")
        httpUrl.append("&orgId=$orgId")
        httpUrl.append("&token=$token")
        bundle.putString("webUrl", httpUrl.toString())
        // Saving the three values here is what lets routeToNextPage open the web page later
        // without a successful check.
        SharedPrefs.getInstance().putString(PrefKeys.TOKEN, token)
        SharedPrefs.getInstance().putString(PrefKeys.ORG_ID, orgId)
        SharedPrefs.getInstance().putString(PrefKeys.DEVICE_ID, deviceId)

        ActivityUtils.startActivity(this, TVWebViewActivity::class.java, bundle)
        finish()
    }

    // Reuses the saved device binding unless a new login is required
    fun routeToNextPage(needLogin: Boolean){
        // DEVICE_ID is written by openWebPage, so an empty value means no check has ever
        // succeeded, and login is forced even when needLogin is false.
        val deviceId = SharedPrefs.getInstance().getString(PrefKeys.DEVICE_ID)
        if (!needLogin && !TextUtils.isEmpty(deviceId)){
            val token = SharedPrefs.getInstance().getString(PrefKeys.TOKEN)
            val orgId = SharedPrefs.getInstance().getString(PrefKeys.ORG_ID)
            openWebPage(deviceId, token, orgId)
        }else{
            // Login path: this start screen closes, so returning from login does not rerun the
            // check.
            val loginIntent = Intent(this@TVStartActivity, TVLoginActivity::class.java)
            startActivity(loginIntent)
            finish()
        }
    }
}
