/*
 * Common base for the app's screens: onCreate fixes the setup order, and subclasses supply only a
 * layout id, view setup and data loading. Each activity is registered with AppManager on create
 * and removed on destroy. Each activity owns a CompositeDisposable that is disposed in onDestroy,
 * so subscriptions tied to the screen stop with it.
 */
package com.meltatec.mpmtv.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.util.AppManager
import app.util.LocaleUtils
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {
    private val className: String

    /**
     * Read only in onCreate, so setFullScreen must be called before super.onCreate to have any
     * effect.
     */
    private var fullScreen: Boolean = false

    @JvmField protected val disposables = CompositeDisposable()

    fun getClassName(): String {
        return className
    }

    init {
        this.className = javaClass.simpleName
    }

    fun setFullScreen(fullScreen:Boolean){
        this.fullScreen = fullScreen
    }

    fun getDisposables(): CompositeDisposable {
        return disposables
    }

    fun checkLanguage() {
        if (!LocaleUtils.isCurrentLanguage(this)) {
            LocaleUtils.applyLanguage(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (fullScreen) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        AppManager.getInstance().addActivity(this)
        setContentView(getLayoutId())
        initViews()
        // initData runs after setContentView and initViews, so it can use views; checkLanguage
        // runs only after both.
        initData()
        checkLanguage()
        Log.e(className, className)
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun initData()

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().removeActivity(this)
        // A disposed CompositeDisposable also disposes anything added to it later, so late
        // subscriptions cannot outlive the screen.
        disposables.dispose()
    }

    fun launchActivity(context: Context, clazz: Class<*>) {
        val intent = Intent(context, clazz)
        startActivity(intent)
    }

}
