package com.meltatec.mpmtv.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.mpmtv.R

/**
 * The map screen a page opens (openSystemMap). A map renderer is not part of this build: the
 * screen says what it is and closes on back.
 */
class MapViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_view)
    }
}
