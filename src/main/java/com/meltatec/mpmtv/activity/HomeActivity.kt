/*
 * Hosts the main screen: a ViewPager holding message, home and mine fragments, kept in step with a
 * bottom navigation bar that has a count badge on its first item. initData registers with
 * EventBus, builds the adapter and listeners and registers a network receiver, and onDestroy
 * undoes both registrations. Tab taps and onResume start a background maintenance check that may
 * open DownTimeActvity, and they reload the visible fragment; onResume also applies a language
 * change flagged in ApiClient. Sticky String events feed the message fragment and reload the
 * checked tab, while OpenAppEvent opens a URI in another app or a store page for it. The lateinit
 * adapter and badge exist only after initData has run.
 */
package com.meltatec.mpmtv.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.mpmtv.R
import com.meltatec.mpmtv.base.BaseActivity
import com.meltatec.mpmtv.broadcast.NetBroadcastReceiver

import app.event.OpenAppEvent

import app.api.ApiClient
import app.util.ActivityUtils
import app.util.AppManager
import app.util.PrefKeys
import app.util.FragmentAdapter
import app.util.JsonUtils
import app.util.LocaleUtils
import app.util.LogUtils
import app.util.SpUtils
import app.util.StatusBarUtils

import com.meltatec.mpmtv.fragment.HomeFragment
import com.meltatec.mpmtv.fragment.MessageFragment
import com.meltatec.mpmtv.fragment.MineFragment

import kotlinx.android.synthetic.main.activity_home.*

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * DEPRECATION covers the older listener setter and package-manager calls below; NAME_SHADOWING
 * covers the inner client, request and response vals in the maintenance checks that reuse the
 * outer names.
 */
@Suppress("DEPRECATION","NAME_SHADOWING")
class HomeActivity : BaseActivity() {

    /**
     * Index of the page last reported by onPageSelected: 0 message, 1 home, 2 mine.
     */
    private var currentPage: Int = 0
    /**
     * Created in setupAdapter during initData; any handler that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomAdapter: FragmentAdapter
    //注册网络监听
    private lateinit var netReceiver: NetBroadcastReceiver
    /**
     * Set to 1 on the first selection of the message tab and never reset, so that first selection
     * only switches pages and later ones may also refresh.
     */
    private var messageClickCount = 0
    private var mineClickCount = 0
    /**
     * Time of the last tap-driven message refresh; a tap refreshes again only when more than 3000
     * ms have passed, e.g. after a refresh at 10000 a tap at 12500 does nothing and one at 13100
     * refreshes.
     */
    private var lastMessageClickTime: Long = 0
    /**
     * Starts at 0, so the first home tap always refreshes, because the current epoch time is far
     * above 3000.
     */
    private var lastHomeClickTime: Long = 0
    private var lastMineClickTime: Long = 0
    /**
     * The count TextView inside the badge that addBadgeView adds to the first menu item;
     * updateBadge needs initData to have run.
     */
    private lateinit var badgeNumberView: TextView

    /**
     * Read only once, at the end of initData, to choose the first page shown.
     */
    var startTab = "0"
    /**
     * One Bundle is shared by every checkMaintenance call; the background thread writes the
     * maintenance times into it, and values from an earlier check stay until overwritten.
     */
    private var bundle = Bundle()
    var pendingData = ""
    /**
     * Searched by launchMarketIfInstalled; the store used is the first match in installed-package
     * order, not in this list's order.
     */
    private val marketPackages = listOf(
        "com.xiaomi.market",
        "com.huawei.appmarket",
        "com.meizu.mstore",
        "com.oppo.market",
        "com.bbk.appstore",
        "com.android.vending",      // Google Play
        "com.wandoujia.phoenix2",   // 豌豆荚
        "com.dragon.android.pandaspace",
        "com.pp.assistant",
        "com.sogou.androidtool",
        "com.sec.android.app.samsungapps",
        "com.lenovo.leos.appstore",
        "zte.com.market",
        "com.hiapk.marketpho", // 安卓市场
        "com.yingyonghui.market", // 应用汇
        "com.mappn.gfan", // 机锋市场
        "com.hiapk.marketpho",
        "cn.goapk.market",        // 安卓智能市场
        "com.yulong.android.coolmart", // 酷派商店
        "com.coolapk.market",     // 酷安
        "com.gionee.aora.market", // 金立商店
        "com.tencent.android.qqdownloader", // 应用宝
        "com.qihoo.appstore",     // 360手机助手
        "com.baidu.appsearch"     // 百度手机助手
    )

    /**
     * As a sticky subscriber, this also receives the last OpenAppEvent posted before registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun openThirdPartyApp(event: OpenAppEvent) {
        if (isPackageInstalled(this, ApiClient.thirdPartyPackage)) {
            // The intent carries only the event URL as data plus FLAG_ACTIVITY_NEW_TASK, with no
            // action or package set.
            val launchApp = Intent()
            val uri = Uri.parse(event.url)
            launchApp.data = uri
            launchApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(launchApp)
        } else{
            // An empty package name also reaches here, because isPackageInstalled returns false
            // for it; openMarketDetail then returns without starting anything.
            launchMarketIfInstalled(this,ApiClient.thirdPartyPackage)
        }
        // thirdPartyPackage is cleared after every event so a later event cannot reuse it.
        ApiClient.thirdPartyPackage = ""
    }
    override fun initViews() { }
    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    /**
     * Steps run in this order: EventBus registration, currentTab set to home, nav listener, badge,
     * adapter, network receiver, page listener and finally the start page. The registration is
     * paired with the isRegistered check in onDestroy.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        ApiClient.currentTab = "home"
        // A null tint list keeps each icon's own colours instead of tinting selected and
        // unselected items.
        bottomNaView.itemIconTintList = null

        // Every tab selection starts a maintenance check thread before switching pages; returning
        // true lets the bar mark the tapped item as checked.
        bottomNaView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {

            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                checkMaintenance(bundle)
                val currentTime = System.currentTimeMillis()

                when (menuItem.itemId) {
                    R.id.item_message -> {
                        viewPager.currentItem = 0
                        if (messageClickCount == 1) {
                            if (currentTime - lastMessageClickTime > 3000) {
                                // Index 0 matches the order in which setupAdapter adds the
                                // fragments, so the cast depends on that order.
                                val fragment = bottomAdapter.getItem(0) as MessageFragment
                                fragment.refresh()
                                lastMessageClickTime = currentTime
                            }
                        } else {
                            messageClickCount = 1
                        }
                        return true
                    }
                    R.id.item_home -> {
                        // The home tab has no first-tap skip; it refreshes on any tap more than
                        // 3000 ms after its last tap-driven refresh.
                        viewPager.currentItem = 1
                        if (currentTime - lastHomeClickTime > 3000) {
                            val fragment = bottomAdapter.getItem(1) as HomeFragment
                            fragment.refresh()
                            lastHomeClickTime = currentTime
                        }
                        return true
                    }

                    R.id.item_mine -> {
                        viewPager.currentItem = 2
                        if (mineClickCount == 1) {
                            if (currentTime - lastMineClickTime > 3000) {
                                val fragment = bottomAdapter.getItem(2) as MineFragment
                                fragment.refreshHomePage()
                                lastMineClickTime = currentTime
                            }
                        }else {
                            mineClickCount = 1
                        }
                        return true
                    }

                    else -> return false
                }
            }
        })

        //菜单角标
        addBadgeView()

        //底盤切換
        setupAdapter(viewPager)
        //注册网络连接监听广播
        registerNetReceiver()

        // Only onPageSelected does work: it checks the menu item at the same index as the page, so
        // page order and menu order must match.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }
            override fun onPageSelected(position: Int) {
                val menuItem = bottomNaView.menu.getItem(position)
                menuItem.isChecked = true
                currentPage = position
            }

        })
        // With three pages, a limit of 3 keeps every fragment alive, so moving between tabs never
        // recreates one.
        viewPager.offscreenPageLimit = 3
        //初期表示ページ
        if (startTab == "1") {
            // startTab "1" maps to index 0 (message); every other value, including the default
            // "0", maps to index 1 (home).
            viewPager.setCurrentItem(0)
        } else {
            viewPager.setCurrentItem(1)
        }
    }

    /**
     * All three titles are replaced only when the saved home title is non-empty; the saved message
     * and mine titles are applied as stored without their own check.
     */
    private fun updateMenuTitles() {
        if (SpUtils.getString(PrefKeys.HOME_TITLE) != "") {
            //更新文言
            bottomNaView.menu.getItem(0).setTitle(SpUtils.getString(PrefKeys.MESSAGE_TITLE))
            bottomNaView.menu.getItem(1).setTitle(SpUtils.getString(PrefKeys.HOME_TITLE))
            bottomNaView.menu.getItem(2).setTitle(SpUtils.getString(PrefKeys.MY_TITLE))
        }
    }
    /**
     * Child 0 of the bar is its menu view, and child 0 of that is the first (message) item, which
     * receives the inflated badge layout as an extra child.
     */
    private fun addBadgeView() {
        val menuView: BottomNavigationMenuView = bottomNaView.getChildAt(0) as BottomNavigationMenuView
        val itemView: BottomNavigationItemView = menuView.getChildAt(0) as BottomNavigationItemView
        val badge: View = LayoutInflater.from(this).inflate(R.layout.menu_badge_number, menuView, false)
        badgeNumberView = badge.findViewById(R.id.tv_msg_count)
        itemView.addView(badge)
    }

    /**
     * Wi-Fi state and connectivity broadcasts go to NetBroadcastReceiver; the instance is kept in
     * netReceiver so onDestroy unregisters the same object.
     */
    private fun registerNetReceiver() {
        netReceiver = NetBroadcastReceiver()
        //注册广播接收器 filter作用：指定广播接收器想要匹配的广播
        val filter = IntentFilter()
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        filter.addAction("android.net.wifi.STATE_CHANGE")
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(netReceiver, filter)
    }

    /**
     * Does nothing unless ApiClient.languageChanged is 1. It first selects home and, when the
     * adapter's fragment list exists, reloads each fragment with its saved page address. It then
     * maps languageMode to a LocaleUtils mode, refreshes the titles and saves a morelang label,
     * and finally clears both flags so each change is applied once.
     */
    private fun applyLanguageSetting() {
        if (ApiClient.languageChanged==1) {
            if (bottomAdapter.fragments!=null) {
                selectPage(1)
                val messageFragment = bottomAdapter.getItem(0) as MessageFragment
                messageFragment.loadPage(SpUtils.getString(PrefKeys.WAP_MESSAGE))
                val homeFragment = bottomAdapter.getItem(1) as HomeFragment
                homeFragment.loadPage(SpUtils.getString(PrefKeys.WAP_HOME))
                val mineFragment = bottomAdapter.getItem(2) as MineFragment
                mineFragment.loadPage(SpUtils.getString(PrefKeys.WAP_MY))
            }
            // "zh" gives mode 2, "en" mode 1; "system" and any other value, e.g. "fr" or empty,
            // give mode 0 with the label system.
            when (ApiClient.languageMode) {
                "zh" -> {
                    setLanguageMode(2)
                    updateMenuTitles()
                    SpUtils.putString("morelang","chinese")
                }
                "en" -> {
                    setLanguageMode(1)
                    updateMenuTitles()
                    SpUtils.putString("morelang","english")
                }
                "system" -> {
                    setLanguageMode(0)
                    updateMenuTitles()
                    SpUtils.putString("morelang","system")
                }
                else -> {
                    setLanguageMode(0)
                    updateMenuTitles()
                    SpUtils.putString("morelang","system")
                }
            }
            ApiClient.languageMode=""
            ApiClient.languageChanged=0
        }
    }
    /**
     * Sets the window to resize for the soft keyboard and to keep the keyboard hidden on entry,
     * then applies the status bar colour with light mode.
     */
    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        //状态栏颜色设置（取消沉侵式）
        StatusBarUtils.setColor(this,R.color.status_text)
        StatusBarUtils.setLightMode(this, lightMode = true, isOldColor = false)

    }

    /**
     * Undoes both registrations made in initData: the EventBus subscription and the network
     * receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        //取消注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregisterReceiver(netReceiver)
    }

    //模拟点击home键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and replaced by a launch of the home screen, so this activity goes to
        // the background instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each return to the screen runs a maintenance check, refreshes the menu titles, reloads
     * whichever tab is checked and then applies any pending language change. This reload skips the
     * 3000 ms throttle and the first-tap rule used for taps.
     */
    override fun onResume() {
        super.onResume()

        checkMaintenance(bundle)
        updateMenuTitles()

        //該当のページの場合、強制にページをリロードする
        if (bottomNaView.menu.getItem(0).isChecked) {
            val fragment = bottomAdapter.getItem(0) as MessageFragment
            fragment.refresh()
        }else if (bottomNaView.menu.getItem(1).isChecked) {
            val fragment = bottomAdapter.getItem(1) as HomeFragment
            fragment.refresh()
        }else if (bottomNaView.menu.getItem(2).isChecked) {
            val fragment = bottomAdapter.getItem(2) as MineFragment
            fragment.refreshHomePage()
        }

        applyLanguageSetting()

    }
    override fun onStop() {
        super.onStop()

    }
    /**
     * Both this and refreshSelectedPage subscribe to String, so every sticky String posted on EventBus
     * reaches both handlers, and the latest one is delivered again when this activity registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun setRefreshMessage(js: String) {
        // The string goes to the fragment at index 0, cast as MessageFragment; a null or empty
        // list drops it.
        val fragments: List<Fragment>? = bottomAdapter.fragments
        if (fragments != null) {
            if (fragments.size > 0) {
                val fragment = fragments[0]
                (fragment as MessageFragment).updateMessage(js)
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun refreshSelectedPage(js: String) {
        // An empty string is ignored here, although setRefreshMessage still passes it to the
        // message fragment.
        if (js != "") {
            //該当のページの場合、強制にページをリロードする
            if (bottomNaView.menu.getItem(0).isChecked) {
                val fragment = bottomAdapter.getItem(0) as MessageFragment
                fragment.refresh()
            }else if (bottomNaView.menu.getItem(1).isChecked) {
                val fragment = bottomAdapter.getItem(1) as HomeFragment
                fragment.refresh()
            }else if (bottomNaView.menu.getItem(2).isChecked) {
                val fragment = bottomAdapter.getItem(2) as MineFragment
                fragment.refreshHomePage()
            }
        }
    }

    //ダイレクトエントリ制御 0:MESSAGE 1:HOME 2:MY
    fun selectPage(position: Int) {
        // This only moves the pager; when the page changes, the page listener from initData checks
        // the matching menu item.
        viewPager.currentItem = position
    }

    fun updateBadge(count: Int) { //0以下の場合、バッジを非表示
        // Counts above 99 show as "99+", e.g. 150 shows 99+ and 42 shows 42.
        if (count > 0) {
            if (count>99) {
                badgeNumberView.text = "99+"
            } else {
                badgeNumberView.text = count.toString()
            }
            badgeNumberView.visibility = View.VISIBLE
        } else {
            badgeNumberView.visibility = View.GONE
        }
    }

    /**
     * The mode is saved either way; only when it differs from the current language are the locale
     * also applied and the restart run through LocaleUtils.
     */
    private fun setLanguageMode(langMode: Int) {
        if (!LocaleUtils.isSameLanguage(this, langMode)) {
            // 设置应用语言类型
            LocaleUtils.setLocale(this, langMode)
            // 保存设置语言类型
            LocaleUtils.saveLanguage(this, langMode)
            LocaleUtils.restartForLanguage(this)
        } else {
            LocaleUtils.saveLanguage(this, langMode)
        }
    }
    /**
     * The order of the addFragment calls sets the indices every cast in this class uses: 0
     * MessageFragment, 1 HomeFragment, 2 MineFragment, matching menu items 0 to 2.
     */
    private fun setupAdapter(viewPager: ViewPager) {
        bottomAdapter = FragmentAdapter(supportFragmentManager)
        bottomAdapter.addFragment(MessageFragment().newInstance(this))
        bottomAdapter.addFragment(HomeFragment().newInstance(this))
        bottomAdapter.addFragment(MineFragment().newInstance(this))
        viewPager.adapter = bottomAdapter
    }

    /**
     * Compares every installed package with every entry in marketPackages. The bare return inside
     * the inline forEach leaves the whole function; when no store matches, nothing opens and
     * nothing is reported.
     */
    fun launchMarketIfInstalled(context: Context, packageName: String) {
        val pm = context.packageManager
        val packages = pm.getInstalledPackages(0)

        packages?.forEach { packageInfo ->
            val pkgName = packageInfo.packageName
            for (market in marketPackages) {
                // The first installed market found opens the detail page; the search ends there.
                if (pkgName == market) {
                    openMarketDetail(packageName,market)
                    return
                }
            }
        }
    }

    /**
     * An empty name gives false without a lookup; an unknown package makes getApplicationInfo
     * throw NameNotFoundException, which is caught and printed, leaving false.
     * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        var packageState = false
        if (!TextUtils.isEmpty(packageName)) {
            try {
                val applicationInfo = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                if (applicationInfo != null)
                    packageState = true // 安装

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()// 未安装
            }

        }
        return packageState
    }

    fun openMarketDetail(appPkg: String, marketPackage: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPackage)) intent.setPackage(marketPackage)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //停机状态をバックグラウンドで確認し、停机中なら停机画面へ遷移する
    fun checkMaintenance(bundle: Bundle) {
        // Returns at once; the work runs on a new thread. A status code of "1000" ends the check
        // with nothing changed, and any other code fetches the maintenance details. When isupdate
        // is "yes", the four time fields go into bundle, DownTimeActvity is launched and
        // AppManager.instance.finishAll() runs; any other value sets downTimeState to 0.
        val thread = Thread {
            try {
                val client = OkHttpClient()
                val request: Request = Request.Builder()
                    .url("https://maintenance.example/api/fetch_all_configs?appName=maintain_status&env=prod")
                .build()
                val response: Response = client.newCall(request).execute()
                // The !! throws when the body is null, and the outer catch logs it like any other
                // request or parse failure.
                val responseData = response.body()!!.string()

                //停机データの解析
                val code = JsonUtils.parseJsonObject(responseData).getString("code")
                LogUtils.info("停机校验状态码:" + code)

                // For example, "1000" stops here, while "2001" or an empty code leads to the
                // second request.
                if (code != "1000") {
                    //1000以外の場合、停机データを取得する
                    try {
                        val client = OkHttpClient()
                        val request: Request = Request.Builder()
                            .url("https://maintenance.example/api/fetch_all_app_address?appName=maintain_page&env=${ApiClient.env}")
                            .build()
                        val response: Response = client.newCall(request).execute()
                        val responseData = response.body()!!.string()
                        // The final regex strips whitespace outside quoted JSON strings, so spaces
                        // inside values such as times and dates are kept.
                        val stopStr: String = responseData
                            .replace("\r\n\t", "")
                            .replace("\t", "")
                            .replace("\r", "")
                            .replace("\n", "")
                            .replace("\r\n", "")
                            .replace("\\s(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)".toRegex(), "")
                        LogUtils.info("停机数据:$stopStr")

                        //停机データの解析
                        val isupdate = JsonUtils.parseJsonObject(stopStr).getString("isupdate")
                        val times = JsonUtils.parseJsonObject(stopStr).getString("times")
                        val date = JsonUtils.parseJsonObject(stopStr).getString("date")
                        val entimes = JsonUtils.parseJsonObject(stopStr).getString("entimes")
                        val endate = JsonUtils.parseJsonObject(stopStr).getString("endate")
                        LogUtils.info("停机数据:$code$isupdate$times$date$entimes$endate")

                        // Only the exact string "yes" counts; "YES" or "true" take the else
                        // branch.
                        if (isupdate == "yes") {
                            bundle.putString("times", times)
                            bundle.putString("date", date)
                            bundle.putString("entimes", entimes)
                            bundle.putString("endate", endate)

                            // Inside the Thread lambda, this still refers to the activity, which
                            // is passed as the launch context.
                            ActivityUtils.launchActivity(this, DownTimeActvity::class.java,bundle)
                            AppManager.instance.finishAll()
                        } else {
                            ApiClient.downTimeState = 0
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.info("停机服务异常访问：$e")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.info("停机服务异常访问：$e")
            }
        }
        thread.start()
    }

    /**
     * Blocking form of checkMaintenance that needs no activity: the result is recorded in
     * ApiClient.downTimeState and the given bundle, with no navigation.
     */
    class MaintenanceHelper {
        companion object MaintenanceCompanion {
            //停机状态を確認し、完了まで待機する
            fun runMaintenanceCheck(bundle: Bundle) {
                // When the status code is "1000" or any step throws, downTimeState keeps its
                // previous value and the bundle is left unchanged.
                val thread = Thread {
                    try {
                        val client = OkHttpClient()
                        val request: Request = Request.Builder()
                            .url("https://maintenance.example/api/fetch_all_configs?appName=maintain_status&env=prod")
                            .build()
                        val response: Response = client.newCall(request).execute()
                        val responseData = response.body()!!.string()

                        //停机データの解析
                        val code = JsonUtils.parseJsonObject(responseData).getString("code")
                        LogUtils.info("停机校验状态码:" + code)

                        if (code != "1000") {
                            //1000以外の場合、停机データを取得する
                            try {
                                val client = OkHttpClient()
                                val request: Request = Request.Builder()
                                    .url("https://maintenance.example/api/fetch_all_app_address?appName=maintain_page&env=${ApiClient.env}")
                                    .build()
                                val response: Response = client.newCall(request).execute()
                                val responseData = response.body()!!.string()
                                // This cleanup removes only tabs, CR and LF; plain spaces stay.
                                val stopStr: String = responseData
                                    .replace("\r\n\t", "")
                                    .replace("\t", "")
                                    .replace("\r", "")
                                    .replace("\n", "")
                                    .replace("\r\n", "")
                                LogUtils.info("停机数据:$stopStr")

                                //停机データの解析
                                val isupdate = JsonUtils.parseJsonObject(stopStr).getString("isupdate")
                                val times = JsonUtils.parseJsonObject(stopStr).getString("times")
                                val date = JsonUtils.parseJsonObject(stopStr).getString("date")
                                val entimes = JsonUtils.parseJsonObject(stopStr).getString("entimes")
                                val endate = JsonUtils.parseJsonObject(stopStr).getString("endate")
                                LogUtils.info("停机数据：$code$isupdate$times$date$entimes$endate")

                                // As in checkMaintenance, only the exact string "yes" marks
                                // downtime and fills the four bundle fields.
                                if (isupdate == "yes") {
                                    bundle.putString("times", times)
                                    bundle.putString("date", date)
                                    bundle.putString("entimes", entimes)
                                    bundle.putString("endate", endate)
                                    // downTimeState is set to 1 only here. checkMaintenance
                                    // navigates to DownTimeActvity on "yes" and does not set it.
                                    ApiClient.downTimeState=1
                                } else {
                                    ApiClient.downTimeState = 0
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                LogUtils.info("停机服务异常访问：$e")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.info("停机服务异常访问：$e")
                    }
                }
                thread.start()
                // join makes runMaintenanceCheck block its caller until both requests finish or
                // fail. Callers read downTimeState and the bundle only after it returns, and
                // calling it on the main thread stalls the UI for the whole request time.
                thread.join()
            }
        }
    }
}
