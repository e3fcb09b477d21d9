/*
 * Shows a TV login QR code. initData encodes a tvlogin URL ending in this device's id into a
 * 300×300 black-on-white bitmap and places it in tv_login_iv. It also writes the same id after the
 * device-code label, so the screen shows the id both as a code and as text.
 */
package com.meltatec.mpmtv.activity

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import app.shared.core.utils.device.DeviceUtils
import app.shared.core.tools.qrcode.QrUtils

class TVLoginActivity : BaseActivity(){
    override fun initData() {
        val deviceId = DeviceUtils.getDeviceId(this)
        val bitmap = QrUtils.createQRCodeBitmap("https://qrcode.app.example/tvlogin/$deviceId", 300, 300,
                "UTF-8", "", Color.BLACK, Color.WHITE, null, 10f)
        findViewById<ImageView>(R.id.tv_login_iv).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.tv_login_tv).setText(resources.getString(R.string.login_device_code)+"："+deviceId)
    }

    override fun initViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tv_login
    }

}
