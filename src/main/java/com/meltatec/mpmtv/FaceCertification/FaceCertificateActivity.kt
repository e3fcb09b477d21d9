package com.meltatec.mpmtv.FaceCertification

import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity

/**
 * The face check screen a page opens (recgFaceCamera). The camera-driven check is not part of
 * this build: the screen says what it is and closes on back.
 */
class FaceCertificateActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_face_certificate
    }

    override fun initViews() {
    }

    override fun initData() {
    }
}
