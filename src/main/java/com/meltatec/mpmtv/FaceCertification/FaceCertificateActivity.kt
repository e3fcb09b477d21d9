package com.meltatec.mpmtv.FaceCertification

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.mpmtv.R

/**
 * The face check screen a page opens (recgFaceCamera). The camera-driven check is not part of
 * this build: the screen says what it is and closes on back.
 */
class FaceCertificateActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_certificate)
    }
}
