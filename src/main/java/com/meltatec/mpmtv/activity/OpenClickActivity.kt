/*
 * Handles a tap on a push notification: it reads the message JSON from the launching intent's data
 * URI or, failing that, its JMessageExtra extra, shows the parsed fields in a bare TextView and
 * reports the open back to JPush. onCreate builds that TextView before calling
 * handleNotificationIntent, which only proceeds when it is set. The n_extras field picks the
 * destination: a value starting with http opens WebViewActivity, and anything else opens
 * NoLayoutActivity or HomeActivity. isAppRunning decides whether the target starts alone or behind
 * a fresh HomeActivity, and the activity finishes itself once an intent has been sent.
 */
package com.meltatec.mpmtv.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.util.PrefKeys
import app.util.SpUtils

import cn.jpush.android.api.JPushInterface

import org.json.JSONException
import org.json.JSONObject

/**
 * 打开通知跳转动作
 */
class OpenClickActivity : AppCompatActivity() {
    private val tag = "OpenClickActivity"
    /**
     * JSON keys of the notification payload; the rom_type value is turned into a name by
     * platformName.
     */
    private val keyMsgId = "msg_id"
    private val keyRomType = "rom_type"
    private val keyTitle = "n_title"
    private val keyContent = "n_content"
    private val keyExtras = "n_extras"

    //TextView, 用于打印内容.
    var textView: TextView? = null


    /**
     * Returns true when any of up to 50 running tasks has a base or top activity from this package
     * other than this class, so a task holding only this activity counts as not running.
     */
    fun isAppRunning(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //获取当前正在运行的任务
        val taskList = am.getRunningTasks(50)
        for (taskInfo in taskList) {
            //本通知页自己的任务不算
            if ((taskInfo.baseActivity!!.packageName == context.packageName && taskInfo.baseActivity!!.className != javaClass.name) ||
                (taskInfo.topActivity!!.packageName == context.packageName && taskInfo.topActivity!!.className != javaClass.name)
            ) {
                return true
            }
        }
        return false
    }

    fun handleNotificationIntent() {
        Log.d(tag, "用户点击打开了通知")
        // The data URI string is preferred; the JMessageExtra extra is only read when the URI is
        // absent or empty.
        var content = if (intent.data != null) intent.data.toString() else null
        if (TextUtils.isEmpty(content)) {
            if (intent.extras != null) {
                content = intent.extras?.getString("JMessageExtra")
            }
        }
        Log.w(tag, "msg content is $content")
        if (TextUtils.isEmpty(content)) {
            return
        }

        try {
            val json = JSONObject(content)
            val msgId = json.optString(keyMsgId)
            // optInt yields 0 when rom_type is missing, which platformName maps to jpush.
            val rom_type = json.optInt(keyRomType).toByte()
            val title = json.optString(keyTitle)
            val content = json.optString(keyContent)
            val extras = json.optString(keyExtras)

            val msgSb = StringBuilder()
            msgSb.append("msgId:").append(msgId).append("\n")
            msgSb.append("title:").append(title).append("\n")
            msgSb.append("content:").append(content).append("\n")
            msgSb.append("extras:").append(extras).append("\n")
            msgSb.append("platform:").append(platformName(rom_type))
            if (textView != null) {
                textView!!.setText(msgSb.toString())
                JPushInterface.reportNotificationOpened(this, msgId, rom_type)
                if (extras.startsWith("http")) {
                    val openLinkIntent = Intent(this, WebViewActivity::class.java)
                    val extraUrlBuilder = StringBuilder(extras)
                    //令牌只带给本应用网页所在的主机
                    if (Uri.parse(extras).host == Uri.parse(SpUtils.getString(PrefKeys.WEB_URL)).host) {
                        extraUrlBuilder.append("&access_token=")
                            .append(SpUtils.getString(PrefKeys.ACCESS_TOKEN))
                            .append("&user_id=")
                            .append(SpUtils.getString(PrefKeys.USER_ID))
                    }
                    // closeWb and hideHeader are appended to every opened link, whether or not the
                    // token and user id were added.
                    var extraUrl = extraUrlBuilder.append("&closeWb=1")
                        .append("&hideHeader=1").toString()
                    openLinkIntent.putExtra("webUrl", extraUrl)
                    // With the app already running, the web page opens alone in a new task;
                    // otherwise HomeActivity is started first, so the page sits on top of the home
                    // screen in the back stack.
                    if (isAppRunning(this)) {
                        openLinkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(openLinkIntent)
                    } else {
                        val mainIntent = Intent(this, HomeActivity::class.java)
                        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivities(arrayOf(mainIntent, openLinkIntent))
                    }
                } else {
                    // Non-link notifications go to NoLayoutActivity when the app is running, or to
                    // HomeActivity when it is not.
                    if (isAppRunning(this)) {
                        val openNoLayout = Intent(this, NoLayoutActivity::class.java)
                        openNoLayout.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(openNoLayout)
                    } else {
                        val homeIntent = Intent(this, HomeActivity::class.java)
                        homeIntent.flags = (
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        )
                        startActivities(arrayOf(homeIntent))
                    }
                }
                finish()
            } else {
                throw NullPointerException()
            }
        } catch (e: JSONException) {
            // A payload that is not valid JSON is only logged; nothing is reported to JPush and no
            // activity is started.
            Log.w(tag, "parse notification error")
        }


    }

    /**
     * Maps push channel codes to names; 6, 7 and any other unlisted code fall back to jpush.
     */
    fun platformName(romType: Byte): String {
        return when (romType.toInt()) {
            0 -> {
                "jpush"
            }
            1 -> {
                "xiaomi"
            }
            2 -> {
                "huawei"
            }
            3 -> {
                "meizu"
            }
            4 -> {
                "oppo"
            }
            5 -> {
                "vivo"
            }
            8 -> {
                "fcm"
            }
            else -> {
                "jpush"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        textView = TextView(this)
        setContentView(textView)

        handleNotificationIntent()
    }


}
