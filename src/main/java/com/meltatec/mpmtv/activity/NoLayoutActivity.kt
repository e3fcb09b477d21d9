package com.meltatec.mpmtv.activity

import android.app.Activity
import android.os.Bundle

/**
 * Opened (in a new task) when a notification is tapped while the app runs: it shows nothing and
 * closes at once, which brings the app's task, as it was, to the front.
 */
class NoLayoutActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
