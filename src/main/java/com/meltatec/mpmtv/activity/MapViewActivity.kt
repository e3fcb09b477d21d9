package com.meltatec.mpmtv.activity

import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity

/**
 * The map screen a page opens (openSystemMap). A map renderer is not part of this build: the
 * screen says what it is and closes on back.
 */
class MapViewActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_map_view
    }

    override fun initViews() {
    }

    override fun initData() {
    }
}
