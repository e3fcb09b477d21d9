/*
 * Screen that only supplies the activity_tv_home layout to BaseActivity; its onCreate, initViews
 * and initData add nothing else.
 */
package com.meltatec.mpmtv.activity

import android.os.Bundle
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity

class TVHomeActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun initViews() {
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tv_home
    }
}
