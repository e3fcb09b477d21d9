package com.meltatec.mpmtv.fragment

import androidx.appcompat.app.AppCompatActivity
import app.util.PrefKeys

/**
 * The Home tab: the page saved under PrefKeys.WAP_HOME.
 */
class HomeFragment : WebTabFragment() {

    override val pageKey: String
        get() = PrefKeys.WAP_HOME

    fun newInstance(context: AppCompatActivity): HomeFragment {
        return HomeFragment()
    }
}
