/*
 * Runs the phone and TV start screens from a fresh state and prints which screen each reached. The
 * phone start goes to GuideActivity. The TV start reaches TVLoginActivity even with the test
 * server shut down.
 */
package com.meltatec.mpmtv

import com.meltatec.mpmtv.activity.GuideActivity
import com.meltatec.mpmtv.activity.StartActivity
import com.meltatec.mpmtv.activity.TVLoginActivity
import com.meltatec.mpmtv.activity.TVStartActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** The two starts; the README runs each alone to show where it got to. */
class StartFlavoursTest : AppTestBase() {

    @Test
    fun phone() {
        val start = launch<StartActivity>().get()
        val reached = nextScreen(start)
        // The printed line gives the reached screen even when run alone.
        println("Phone start reached: $reached")
        assertEquals(GuideActivity::class.java.name, reached)
    }

    @Test
    fun tv() {
        server.shutdown()
        val start = launch<TVStartActivity>().get()
        val reached = nextScreen(start)
        println("TV start reached: $reached")
        assertEquals(TVLoginActivity::class.java.name, reached)
    }
}
