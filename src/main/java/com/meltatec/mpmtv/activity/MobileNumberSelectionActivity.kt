package com.meltatec.mpmtv.activity

import android.widget.ArrayAdapter
import android.widget.ListView
import app.util.PrefKeys
import app.util.SpUtils
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity

/**
 * The country calling-code picker. Lists the "countryNameSum"/"countryCodeSum" extras; a pick
 * saves "+code" under PrefKeys.MOBILE_NUMBER_SELECTION and its index under
 * PrefKeys.MOBILE_CODE_COUNTRY (LoginActivity reads both back) and closes.
 */
class MobileNumberSelectionActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_mobile_number_selection

    override fun initViews() {
    }

    override fun initData() {
        val names = intent.getStringArrayListExtra("countryNameSum") ?: arrayListOf()
        // The codes may come with or without their "+"; they are stored with exactly one.
        val codes = (intent.getStringArrayListExtra("countryCodeSum") ?: arrayListOf<String>())
            .map { "+" + (it ?: "").trim().removePrefix("+") }
        val items = codes.indices.map { i -> "${names.getOrNull(i) ?: ""}  ${codes[i]}".trim() }

        val listView = findViewById<ListView>(R.id.lv_country_code)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items)
        listView.setOnItemClickListener { _, _, position, _ ->
            SpUtils.putString(PrefKeys.MOBILE_NUMBER_SELECTION, codes[position])
            SpUtils.putInt(PrefKeys.MOBILE_CODE_COUNTRY, position)
            finish()
        }
    }
}
