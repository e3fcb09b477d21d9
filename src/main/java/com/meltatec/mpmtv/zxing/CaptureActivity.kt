package com.meltatec.mpmtv.zxing

import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity

/**
 * The QR scan screen a page opens (QRCode). The camera-driven scanner is not part of this build:
 * the screen says what it is and closes on back.
 */
class CaptureActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_capture
    }

    override fun initViews() {
    }

    override fun initData() {
    }
}
