package com.meltatec.mpmtv.activity

import android.content.Intent
import android.graphics.Color
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.ApiClient
import app.util.StatusBarUtils
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.model.WebModel
import com.meltatec.mpmtv.view.CrowView
import com.meltatec.mpmtv.view.RightCornerView
import com.meltatec.mpmtv.view.X5WebView
import com.yalantis.ucrop.UCrop
import org.json.JSONObject

/**
 * The screen that hosts most pages: a title bar (back arrow, optional close button, title,
 * right-corner menu) over an X5WebView loading the "webUrl" extra.
 *
 * Extras: "webUrl"; "title" (shown in the bar; otherwise the page title is); "needExitBtn" "1"
 * shows a close button; "titleRGB"/"bgRGB" colour the title text and the bar ("r,g,b" or "#rrggbb").
 */
class WebViewActivity : BaseActivity() {

    // Filled by the page through the bridge (setNavRightBtn): titles[i] runs actions[i]; the page's
    // own entries come after 关闭/刷新 and take params[i - 2].
    private val rightTitleList: MutableList<String> = ArrayList()
    private val rightActionList: MutableList<String> = ArrayList()
    private val rightParamList: MutableList<String> = ArrayList()

    /** Handed to the page's homePageNeedRefresh on the next resume, then cleared. */
    private var refreshIdentifier = ""

    private var textToSpeech: TextToSpeech? = null
    private var pendingSpeech: Pair<String, String>? = null

    private val webView: X5WebView
        get() = findViewById(R.id.webView)

    fun getRightTitles(): MutableList<String> = rightTitleList

    fun getRightActions(): MutableList<String> = rightActionList

    fun getRightParams(): MutableList<String> = rightParamList

    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun initViews() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val titleExtra = intent.getStringExtra("title")
        if (titleExtra.isNullOrEmpty()) {
            webView.setTvTitle(tvTitle)
        } else {
            tvTitle.text = titleExtra
        }

        val btnBack = findViewById<TextView>(R.id.btn_back)
        btnBack.visibility = if (intent.getStringExtra("needExitBtn") == "1") View.VISIBLE else View.GONE
        btnBack.setOnClickListener { finish() }

        findViewById<CrowView>(R.id.iv_back).setOnItemSelectListener { goBack() }
        findViewById<RightCornerView>(R.id.aw_tv_right).setOnClickListener { showRightMenu() }

        applyColours(parseColour(intent.getStringExtra("titleRGB")), parseColour(intent.getStringExtra("bgRGB")))
    }

    override fun initData() {
        webView.loadUrl(intent.getStringExtra("webUrl") ?: "")
    }

    override fun onResume() {
        super.onResume()
        if (refreshIdentifier != "") {
            webView.evaluateJavascript("homePageNeedRefresh(${JSONObject.quote(refreshIdentifier)})", null)
            refreshIdentifier = ""
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    override fun onDestroy() {
        textToSpeech?.shutdown()
        super.onDestroy()
    }

    /** Back in the page's history, or closes the screen. */
    private fun goBack() {
        if (webView.canGoBack()) webView.goBack() else finish()
    }

    /** Keeps [identifier] for the page's homePageNeedRefresh when this screen shows again. */
    fun refresh(identifier: String) {
        refreshIdentifier = identifier
    }

    /** Speaks [text]; a "female"/"女" voice is pitched higher, a "male"/"男" one lower. */
    fun speak(gender: String, text: String) {
        val engine = textToSpeech ?: TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            // The engine refuses to speak until it is ready; what was asked before is spoken now.
            val pending = pendingSpeech
            pendingSpeech = null
            if (status == TextToSpeech.SUCCESS && pending != null) speakNow(pending.first, pending.second)
        }).also { textToSpeech = it }
        if (speakNow(gender, text, engine) == TextToSpeech.ERROR) {
            pendingSpeech = gender to text
        }
    }

    private fun speakNow(gender: String, text: String, engine: TextToSpeech? = textToSpeech): Int {
        engine ?: return TextToSpeech.ERROR
        engine.setPitch(
            when {
                gender.contains("female", true) || gender == "女" -> 1.3f
                gender.contains("male", true) || gender == "男" -> 0.8f
                else -> 1.0f
            }
        )
        return engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "webViewSpeak")
    }

    private fun showRightMenu() {
        if (rightTitleList.isEmpty()) return
        AlertDialog.Builder(this)
            .setItems(rightTitleList.toTypedArray()) { _, which -> runRightAction(which) }
            .show()
    }

    /** nav_exit closes, nav_refresh reloads, any other action is a page function given its param. */
    private fun runRightAction(index: Int) {
        when (val action = rightActionList.getOrNull(index) ?: return) {
            "nav_exit" -> finish()
            "nav_refresh" -> webView.reload()
            else -> {
                val param = rightParamList.getOrNull(index - 2) ?: ""
                webView.evaluateJavascript("$action(${JSONObject.quote(param)})", null)
            }
        }
    }

    private fun applyColours(titleColour: Int?, barColour: Int?) {
        if (titleColour != null) {
            findViewById<TextView>(R.id.tv_title).setTextColor(titleColour)
            findViewById<TextView>(R.id.btn_back).setTextColor(titleColour)
        }
        if (barColour != null) {
            for (id in intArrayOf(R.id.tv_title, R.id.btn_back, R.id.iv_back, R.id.aw_tv_right, R.id.view3)) {
                findViewById<View>(id).setBackgroundColor(barColour)
            }
            window.statusBarColor = barColour
        } else {
            StatusBarUtils.setColor(this, R.color.status_text)
        }
        // Light title text means a dark bar: arrow, dots and status bar text are drawn light.
        val lightText = titleColour != null && isLight(titleColour)
        CrowView.state = if (lightText) "change" else ""
        RightCornerView.state = if (lightText) "changeRightCorner" else ""
        StatusBarUtils.setLightMode(this, !lightText, false)
    }

    private fun isLight(colour: Int): Boolean =
        Color.red(colour) * 299 + Color.green(colour) * 587 + Color.blue(colour) * 114 > 128000

    /** "r,g,b" (any separators) or a colour string such as "#3d80fc"; null when neither. */
    private fun parseColour(value: String?): Int? {
        if (value.isNullOrBlank()) return null
        val parts = value.split(Regex("[^0-9]+")).filter { it.isNotEmpty() }
        if (!value.trim().startsWith("#") && parts.size >= 3) {
            return Color.rgb(parts[0].toInt().coerceIn(0, 255), parts[1].toInt().coerceIn(0, 255), parts[2].toInt().coerceIn(0, 255))
        }
        return try {
            Color.parseColor(value.trim())
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cropped photo (camera or album, through MyUCropActivity) is uploaded and its result
        // handed to the page's pending callback.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            val path = UCrop.getOutput(data)?.path ?: return
            PhotoSelectActivity.photoselect.uploadImages(
                this, arrayListOf(path), webView, WebModel().apply { callback = ApiClient.pendingCallback }
            )
        }
    }
}
