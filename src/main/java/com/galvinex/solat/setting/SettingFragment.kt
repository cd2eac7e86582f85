/*
 * Runs the settings screen. It copies stored preferences from mGeneralStorage into switches and
 * labels. Taps and switch changes go through two shared listeners to handlers that write the new
 * value back, post an EventBus event and update the label in place. onCreateView must run first,
 * since it fills the string arrays that setupData and the pickers index and registers on EventBus.
 * onViewCreated fills data before attaching the switch listener, so the initial fill fires no
 * handler. Turning on location mode passes a permission check before prayTimeService is called,
 * and a later PrayTimeEvent or PrayTimeLoadingFailedEvent closes the progress bar.
 */
package com.galvinex.solat.setting

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.activeandroid.query.Delete
import com.facebook.share.widget.LikeView
import com.galvinex.solat.AnalysticsHelper
import com.galvinex.solat.MainActivity
import com.galvinex.solat.R
import com.galvinex.solat.account.LoginActivity
import com.galvinex.solat.account.LoginEvent
import com.galvinex.solat.calendar.CalEvent
import com.galvinex.solat.common.entity.PrayTimeEvent
import com.galvinex.solat.common.entity.PrayTimeLoadingFailedEvent
import com.galvinex.solat.common.fragment.BaseComponentFragment
import com.galvinex.solat.common.secondary.SecondaryActivity
import com.galvinex.solat.database.QuranDAO
import com.galvinex.solat.fcm.RegistrationIntentService
import com.galvinex.solat.home.hub.NewsHubEnableEvent
import com.galvinex.solat.setting.collections.FavouriteEvent
import com.galvinex.solat.setting.collections.FavouriteFragment
import com.galvinex.solat.setting.collections.NoteChangeEvent
import com.galvinex.solat.setting.collections.NoteFragment
import com.galvinex.solat.setting.zone.StateZoneActivity
import com.galvinex.solat.setting.zone.StateZoneSelectEvent
import com.galvinex.solat.storage.GeneralStorage
import com.galvinex.solat.view.CircleImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

import galvinex.com.news.SettingManager

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@Suppress("unused")
class SettingFragment : BaseComponentFragment() {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the location request.
     */
    val MY_PERMISSIONS_REQUEST_LOCATION = 1
    /**
     * These four arrays are lateinit and filled from resources in onCreateView, so reading them
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var THEMES: Array<String>
    lateinit var LANGUAGES: Array<String>
    lateinit var SOURCES: Array<String>
    /**
     * setLocale reads this with the same index the language dialog uses for LANGUAGES, so both
     * arrays must list languages in the same order.
     */
    lateinit var LANG: Array<String>
    /**
     * The stored hijriAdjustment is a position in this array, not the offset itself: position 0
     * shows "+2" and position 2 shows "0".
     */
    val ADJUSTMENT = arrayOf("+2", "+1", "0", "-1", "-2")

    /**
     * One listener serves all four switches and dispatches on the view id. Each change is reported
     * first as the entry name plus the new state, for example "setting_auto_switch:true".
     */
    val checkChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, isChcked: Boolean) {
            report(resources.getResourceEntryName(compoundButton.id) + ":" + isChcked)
            when (compoundButton.id) {
                R.id.setting_auto_switch -> onAutoChange(isChcked)
                R.id.setting_news_hub_cb -> setNewsHubEnable(isChcked)
                // The same flags as isPushEnable in setupData.
                R.id.setting_news_push_cb -> setPushEnable(GeneralStorage.FLAG_NEWS, isChcked)
                R.id.setting_quran_push_cb -> setPushEnable(GeneralStorage.FLAG_QURAN, isChcked)
            }
        }
    }

    /**
     * Shared by every row bound in initView. The tap is always reported, but an id missing from
     * the when is otherwise ignored.
     */
    val onClickListener = View.OnClickListener { it ->
        report(resources.getResourceEntryName(it.id))
        when (it.id) {
            R.id.me_avatar -> signIn()
            R.id.setting_method_view -> method()
            R.id.setting_zone_view -> zone()
            R.id.setting_feedback -> feedback()
            R.id.setting_source -> source()
            R.id.btn_like_us -> followUs()
            R.id.me_notes_btn -> SecondaryActivity.start(activity, NoteFragment::class.java, null)
            R.id.me_favourite_btn -> SecondaryActivity.start(activity, FavouriteFragment::class.java, null)
            R.id.setting_rate_us -> rateUs()
            R.id.setting_news_source_btn ->selectNewsSource()
            R.id.setting_language_btn -> selectLanguage()
            R.id.me_theme_btn -> selectTheme()
            R.id.setting_adjustment_btn -> adjustHijri()
            R.id.setting_clear_data -> clearData()
        }
    }

    /**
     * Registration here pairs with the unregister in onDestroyView, so subscribers run only while
     * a view exists. A null inflater yields a null view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log("onCreateView")
        THEMES = resources.getStringArray(R.array.themes)
        LANGUAGES = resources.getStringArray(R.array.languages)
        SOURCES = resources.getStringArray(R.array.sources)
        LANG = resources.getStringArray(R.array.lang)
        EventBus.getDefault().register(this)
        return inflater?.inflate(R.layout.fragment_setting, container, false)
    }

    /**
     * Unregistering here keeps the subscribers, which all dereference view!!, from running after
     * the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Click listeners, then data, then switch listeners: if the listeners were attached before
     * setupData, setting isChecked from storage would run the handlers and write the same values
     * back.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        initView()
        setupData()
        bindCheckBoxListener()
    }

    /**
     * Runs again after returning from the method or zone screens, so the labels re-read storage.
     * If no state or zone is stored, the auto switch is forced on, and because the listener is
     * attached by now this goes through onAutoChange(true).
     */
    override fun onResume() {
        super.onResume()
        if (!refreshStateZoneMethod()) {
            view!!.findViewById<Switch>(R.id.setting_auto_switch).isChecked = true
        }
    }

    fun setupData() {
        // If getNotes() returns null, the safe call yields a null Int and toString() shows "null"
        // instead of a count.
        view!!.findViewById<TextView>(R.id.me_notes_count).text = QuranDAO().getNotes()?.size.toString()
        view!!.findViewById<TextView>(R.id.me_favourite_count).text = QuranDAO().getFavouriteCount().toString()
        // A null storage object falls back to manual mode (false).
        view!!.findViewById<Switch>(R.id.setting_auto_switch).isChecked = (mGeneralStorage?.automatic
                ?: false)

        view!!.findViewById<TextView>(R.id.setting_language).text = LANGUAGES[mGeneralStorage.lang]
        // newsSource is stored one-based, so a stored 1 shows SOURCES[0].
        view!!.findViewById<TextView>(R.id.setting_news_source).text = SOURCES[mGeneralStorage.newsSource-1]
        view!!.findViewById<TextView>(R.id.me_theme_value).text = THEMES[mGeneralStorage.theme]
        view!!.findViewById<TextView>(R.id.setting_adjustment).text = ADJUSTMENT[mGeneralStorage.hijriAdjustment]
        view!!.findViewById<Switch>(R.id.setting_news_hub_cb).isChecked = mGeneralStorage.isNewsHubEnable
        view!!.findViewById<Switch>(R.id.setting_news_push_cb).isChecked = mGeneralStorage.isPushEnable(GeneralStorage.FLAG_NEWS)
        view!!.findViewById<Switch>(R.id.setting_quran_push_cb).isChecked = mGeneralStorage.isPushEnable(GeneralStorage.FLAG_QURAN)

        // With an empty stored name the header is left as inflated; setUserAccountInfo is not
        // called.
        if (mGeneralStorage?.userName != "") {
            val userName = mGeneralStorage?.userName ?: ""
            val userAviator = mGeneralStorage?.userAviator ?: ""
            setUserAccountInfo(userName, userAviator)
        }
    }

    @Subscribe
    fun onUserLogin(event: LoginEvent) {
        if (mGeneralStorage?.userName != "") {
            val userName = mGeneralStorage?.userName ?: ""
            val userAviator = mGeneralStorage?.userAviator ?: ""
            setUserAccountInfo(userName, userAviator)
        }
    }

    @Subscribe
    fun onStateZoneSelect(event: StateZoneSelectEvent) {
        val method = mGeneralStorage?.method ?: ""
        setMethod(method)
        val state = mGeneralStorage.lastKnownState
        val zone = mGeneralStorage.lastKnownZone
        setStateZone(state, zone)
    }

    @Subscribe
    fun onItemStatusChangeEvent(event: Any) {
        when (event) {
            is FavouriteEvent,is NoteChangeEvent -> {
                view!!.findViewById<TextView>(R.id.me_notes_count).text = QuranDAO().getNotes()?.size.toString()
                view!!.findViewById<TextView>(R.id.me_favourite_count).text = QuranDAO().getFavouriteCount().toString()
            }
        }
    }

    @Subscribe
    fun onPrayTimeFailedEvent(event: PrayTimeLoadingFailedEvent) {
        // The progress bar and dialog are touched inside runOnUiThread, so this works whichever
        // thread posted the event. Pressing OK unchecks the auto switch, which runs
        // onAutoChange(false).
        activity.runOnUiThread {
            hideProgressBar()
            AlertDialog.Builder(activity)
                    .setTitle(R.string.location_failed_title)
                    .setMessage(R.string.location_failed_message)
                    .setPositiveButton(R.string.ok) { dialogInterface, i ->  view!!.findViewById<Switch>(R.id.setting_auto_switch).isChecked = false }
                    .show()
        }
    }

    @Subscribe
    fun onPrayTimeEvent(event: PrayTimeEvent) {
        // A successful prayer-time load hides the progress bar and reloads the method and zone
        // labels from storage.
        onLoadingFinish()
    }

    private fun onLoadingFinish() {
        hideProgressBar()
        refreshStateZoneMethod()
    }

    /**
     * Only shows the blocking progress bar. The caller starts the work on prayTimeService, and
     * onPrayTimeEvent or onPrayTimeFailedEvent hides the bar.
     */
    private fun tryLoadingLocation() {
        log("show progress bar")
        showUncancellableProgressBar()
    }

    //region --------------------------auto--------------------------------
    private fun bindCheckBoxListener() {
        // Attached only after setupData has set the initial checked states.
        view!!.findViewById<Switch>(R.id.setting_auto_switch).setOnCheckedChangeListener(checkChangeListener)
        view!!.findViewById<Switch>(R.id.setting_news_hub_cb).setOnCheckedChangeListener(checkChangeListener)
        view!!.findViewById<Switch>(R.id.setting_news_push_cb).setOnCheckedChangeListener(checkChangeListener)
        view!!.findViewById<Switch>(R.id.setting_quran_push_cb).setOnCheckedChangeListener(checkChangeListener)
    }

    /**
     * Saves the flag, then tells RegistrationIntentService to subscribe or unsubscribe. The news
     * flag indexes LANGS by the stored newsSource value and the Quran flag by lang. Any other flag
     * is stored without a service call.
     */
    private fun setPushEnable(flag: Int, isChcked: Boolean) {
        mGeneralStorage.setPushEnable(flag, isChcked)
        when (flag) {
            GeneralStorage.FLAG_NEWS -> {
                if (isChcked) {
                    // The same LANGS entry goes in the third argument when enabling and the second
                    // when disabling.
                    RegistrationIntentService.start(context, null, SettingManager.Language.LANGS[mGeneralStorage.newsSource], RegistrationIntentService.FLAG_NEWS)
                } else {
                    RegistrationIntentService.start(context, SettingManager.Language.LANGS[mGeneralStorage.newsSource], null, RegistrationIntentService.FLAG_NEWS)
                }
            }

            GeneralStorage.FLAG_QURAN -> {
                if (isChcked) {
                    RegistrationIntentService.start(context, null, SettingManager.Language.LANGS[mGeneralStorage.lang], RegistrationIntentService.FLAG_QURAN)
                } else {
                    RegistrationIntentService.start(context, SettingManager.Language.LANGS[mGeneralStorage.lang], null, RegistrationIntentService.FLAG_QURAN)
                }
            }
        }
    }

    private fun setNewsHubEnable(isChcked: Boolean) {
        // setDisableNewsHubByUser runs whether the hub is turned on or off. The event then lets
        // other screens show or hide the hub.
        mGeneralStorage.setNewsHubEnable(isChcked)
        mGeneralStorage.setDisableNewsHubByUser()
        EventBus.getDefault().post(NewsHubEnableEvent(isChcked))
    }

    /**
     * Checking the switch goes to notifyAutomaticSet(true), which may first ask for permission.
     * Unchecking refreshes the labels from storage. If no state or zone is stored yet,
     * MethodActivity opens so one can be chosen manually; otherwise control passes on to
     * notifyAutomaticSet.
     */
    private fun onAutoChange(isChcked: Boolean) {
        mGeneralStorage?.setAutomatic(isChcked)
        if (isChcked) {
            notifyAutomaticSet(true)
        } else {
            val success = refreshStateZoneMethod()
            if(!success) {
                method()
            } else {
                notifyAutomaticSet(isChcked)
            }
        }
    }

    private fun initView() {
        // Every tappable row shares onClickListener, which picks the action by view id.
        view!!.findViewById<LinearLayout>(R.id.btn_like_us).setOnClickListener(onClickListener)
        view!!.findViewById<LinearLayout>(R.id.me_notes_btn).setOnClickListener(onClickListener)
        view!!.findViewById<LinearLayout>(R.id.me_favourite_btn).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_rate_us).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_method_view).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_zone_view).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_feedback).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_source).setOnClickListener(onClickListener)
        view!!.findViewById<CircleImageView>(R.id.me_avatar).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_adjustment_btn).setOnClickListener(onClickListener)
        view!!.findViewById<LinearLayout>(R.id.me_theme_btn).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_language_btn).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_clear_data).setOnClickListener(onClickListener)
        view!!.findViewById<RelativeLayout>(R.id.setting_news_source_btn).setOnClickListener(onClickListener)
        // The LikeView is set up for a Facebook page object with the same page that followUs
        // opens.
        view!!.findViewById<LikeView>(R.id.fb_like_us).setObjectIdAndType("https://www.facebook.com/examplepage", LikeView.ObjectType.PAGE)
    }

    private fun requestPermission() {
        // The answer arrives asynchronously in onRequestPermissionsResult with
        // MY_PERMISSIONS_REQUEST_LOCATION.
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_LOCATION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, the progress bar is shown, location updates start and automatic
                    // mode is signalled. If the service is not bound, only a log line results and
                    // the switch stays on.
                    if (prayTimeService != null) {
                        log("service is not null")
                        tryLoadingLocation()
                        prayTimeService!!.startLocationUpdates()
                        prayTimeService!!.onAutomaticSetEvent(true)
                    } else {
                        log("service is null")
                    }
                } else {
                    // A denial or cancelled request unchecks the switch, which runs
                    // onAutoChange(false).
                    view!!.findViewById<Switch>(R.id.setting_auto_switch).isChecked = false
                }
                return
            }
        }
    }

    private fun notifyAutomaticSet(isAutomatic: Boolean) {
        // Permission is requested only when turning automatic on without fine location granted.
        // Otherwise the service is called directly; this path calls onAutomaticSetEvent but not
        // startLocationUpdates.
        if (isAutomatic && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission()
        } else {
            if (prayTimeService != null) {
                log("service is not null")
                tryLoadingLocation()
                prayTimeService!!.onAutomaticSetEvent(true)
            } else {
                log("service is null")
            }
        }
    }
    //endregion

    //region ----------------------common--------------------------------- //

    private fun clearData() {
        // Removes every CalEvent row through ActiveAndroid with no confirmation; no other table is
        // touched.
        Delete().from(CalEvent::class.java).execute<CalEvent>()
    }

    private fun refreshStateZoneMethod(): Boolean {
        // Returns false only when storage exists and the state or zone is empty. With null storage
        // it returns true and leaves the views untouched.
        if (mGeneralStorage != null) {
            if(mGeneralStorage!!.lastKnownState.isEmpty() || mGeneralStorage!!.lastKnownZone.isEmpty())
            {
                return false
            }
            val method = mGeneralStorage!!.method
            setMethod(method)
            val state = mGeneralStorage!!.lastKnownState
            val zone = mGeneralStorage!!.lastKnownZone
            setStateZone(state, zone)
        }
        return true
    }

    /**
     * Opens whatever URL getFacebookPageURL picks with ACTION_VIEW, so either the Facebook app or
     * a browser handles it.
     */
    private fun followUs() {
        val facebook = "examplepage"
        val facebookIntent = Intent(Intent.ACTION_VIEW)
        val facebookUrl = getFacebookPageURL(facebook)
        facebookIntent.data = Uri.parse(facebookUrl)
        context.startActivity(facebookIntent)
    }

    fun getFacebookPageURL(id: String): String {
        var facebookUrl = "https://www.facebook.com/" + id
        val packageManager = context.packageManager
        try {
            val versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
            facebookUrl = if (versionCode >= 3002850) { //newer versions of fb app
                "fb://facewebmodal/f?href=" + facebookUrl
            } else { //older versions of fb app
                "fb://page/" + id
            }
        } catch (e: PackageManager.NameNotFoundException) {
            //normal web url
        }

        return facebookUrl
    }

    fun setLocale(index: Int) {
        // Changes both the JVM default locale and these resources' configuration. selectLanguage
        // then restarts the activity so views are inflated again with the new strings.
        val lang = LANG[index]
        val myLocale = Locale(lang)
        Locale.setDefault(myLocale)
        val config = Configuration()
        config.locale = myLocale
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    fun selectNewsSource() {
        // The dialog preselects newsSource-1. Tapping the third item gives which 2, so 3 is
        // stored. Tapping the current item does nothing and leaves the dialog open. The final cast
        // requires the host to be MainActivity.
        AlertDialog.Builder(activity)
                .setSingleChoiceItems(SOURCES, mGeneralStorage.newsSource-1, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        val value = which+1
                        if (value != mGeneralStorage.newsSource) {
                            AnalysticsHelper.report(context, "ChangeSource")
                            mGeneralStorage.newsSource = value
                            view!!.findViewById<TextView>(R.id.setting_news_source).text = SOURCES[which]
                            EventBus.getDefault().post(SourcesChangeEvent(value))
                            dialogInterface.dismiss()
                            (activity as MainActivity).gotoTab(R.id.main_tab_news)
                        }
                    }
                }).show()
    }

    fun selectLanguage() {
        AlertDialog.Builder(activity)
                .setSingleChoiceItems(LANGUAGES, mGeneralStorage.lang, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        val value = which
                        if (value != mGeneralStorage.lang) {
                            AnalysticsHelper.report(context, "ChangeLanguage", "by", "setting")
                            mGeneralStorage.lang = value
                            view!!.findViewById<TextView>(R.id.setting_language).text = LANGUAGES[which]
                            EventBus.getDefault().post(LanguageChangeEvent(value))
                            dialogInterface.dismiss()
                            setLocale(which)
                            // The intent is read before finish() so the relaunched activity gets
                            // the same extras.
                            val intent = activity.intent
                            activity.finish()
                            activity.startActivity(intent)
                        }
                    }
                }).show()
    }

    fun selectTheme() {
        AlertDialog.Builder(activity)
                .setSingleChoiceItems(THEMES, mGeneralStorage.theme, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        mGeneralStorage.theme = which
                        view!!.findViewById<TextView>(R.id.me_theme_value).text = THEMES[which]
                        EventBus.getDefault().post(ThemeChangeEvent(which))
                        dialogInterface.dismiss()
                    }
                }).show()
    }

    fun adjustHijri() {
        AlertDialog.Builder(activity)
                .setSingleChoiceItems(ADJUSTMENT, mGeneralStorage.hijriAdjustment, object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        mGeneralStorage.setHijriAdjustment(which)
                        view!!.findViewById<TextView>(R.id.setting_adjustment).text = ADJUSTMENT[which]
                        dialogInterface.dismiss()
                    }
                }).show()
    }

    fun method() {
        val intent = Intent(activity, MethodActivity::class.java)
        startActivity(intent)
    }

    fun zone() {
        // An empty method makes the zone row do nothing. The zone picker receives the stored
        // method.
        if(mGeneralStorage.method != "")
            StateZoneActivity.start(activity, mGeneralStorage.method)
    }

    fun signIn() {
        val intent = Intent(activity, LoginActivity::class.java)
        startActivity(intent)
    }

    fun rateUs() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // The market URI uses this app's own package name, so the store opens this app's page.
        intent.data = Uri.parse("market://details?id=" + activity.packageName)
        startActivity(intent)
    }

    fun feedback() {
        AnalysticsHelper.startFeedback(activity)
    }

    fun source() {
        Toast.makeText(activity, "Coming soon", Toast.LENGTH_SHORT).show()
    }

    private fun setMethod(method: String) {
        // Both rows are disabled while automatic mode is on, but their labels are still updated.
        val automatic = mGeneralStorage?.automatic ?: false
        view!!.findViewById<RelativeLayout>(R.id.setting_method_view).isEnabled = !automatic
        view!!.findViewById<TextView>(R.id.setting_method_value).text = method
    }

    private fun setStateZone(state: String, zone: String?) {
        val automatic = mGeneralStorage?.automatic ?: false
        view!!.findViewById<RelativeLayout>(R.id.setting_zone_view).isEnabled = !automatic
        var zoneDesc : String
        // Zones whose name contains "kuala lumpur" or "singapore", in any case, omit the state.
        // Zone "Gombak" with state "Selangor" shows "Gombak, Selangor", while zone "Singapore"
        // shows just "Singapore". A null zone throws at the first !!.
        if (zone!!.lowercase().contains("kuala lumpur") || zone!!.lowercase().contains("singapore")) {
            zoneDesc = zone!!
        } else {
            zoneDesc = zone!! + ", " + state
        }

        view!!.findViewById<TextView>(R.id.setting_zone_value).text = zoneDesc
    }

    private fun setUserAccountInfo(userName: String, aviator: String) {
        // An empty name shows the login string. Otherwise the name is shown at once and the avatar
        // loads asynchronously through Universal Image Loader, with the no_user drawable on
        // failure.
        if (userName.isNullOrEmpty()) {
            view!!.findViewById<TextView?>(R.id.me_user_name)?.setText(R.string.login)
        } else {
            view!!.findViewById<TextView?>(R.id.me_user_name)?.text = userName
            ImageLoader.getInstance().loadImage(aviator, object : ImageLoadingListener {
                override fun onLoadingStarted(imageUri: String?, view: View?) {
                }

                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                    this@SettingFragment.view!!.findViewById<CircleImageView?>(R.id.me_avatar)?.setImageResource(R.drawable.no_user)
                }

                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                    this@SettingFragment.view!!.findViewById<CircleImageView?>(R.id.me_avatar)?.setImageBitmap(loadedImage)
                }

                override fun onLoadingCancelled(imageUri: String?, view: View?) {
                }
            })
        }
    }
    //endregion

    fun report(key: String) {
        // Every click and switch change is sent under the "Settings" category, with the view's
        // resource entry name as the key.
        AnalysticsHelper.report(context, "Settings", key)
    }
}
