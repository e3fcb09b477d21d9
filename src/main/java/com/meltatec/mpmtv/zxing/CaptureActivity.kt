package com.meltatec.mpmtv.zxing

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.mpmtv.R

/**
 * The QR scan screen a page opens (QRCode). The camera-driven scanner is not part of this build:
 * the screen says what it is and closes on back.
 */
class CaptureActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
    }
}
