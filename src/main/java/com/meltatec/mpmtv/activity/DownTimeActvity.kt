/*
 * Shows a maintenance notice from the launching intent's string extras: one line for the start,
 * one for the end.
 */
package com.meltatec.mpmtv.activity

import android.widget.TextView
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity

/**
 * The maintenance notice: shows the "date"/"times" and "endate"/"entimes" extras of the server's
 * maintenance answer.
 */
class DownTimeActvity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_down_time

    override fun initViews() {
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_date_times).text = joinExtras("date", "times")
        findViewById<TextView>(R.id.tv_endate_entimes).text = joinExtras("endate", "entimes")
    }

    /**
     * Missing or blank extras are dropped: with "date" set and "times" absent the line is just the
     * date, with neither it is empty.
     */
    private fun joinExtras(vararg keys: String): String =
        keys.mapNotNull { intent.getStringExtra(it) }.filter { it.isNotBlank() }.joinToString(" ")
}
