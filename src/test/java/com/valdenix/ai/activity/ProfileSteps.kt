/*
 * Shared steps for the profile tests, built on Robolectric shadows: signing in through AppHarness,
 * finding the me tab, tapping views, texts and links, reading toasts and dialogs, and acting as
 * the web engine for page screens. Every tap first waits out the app's double-tap window and then
 * idles the main looper, so whatever the tap posted has run before the caller checks. Nav keeps
 * its own stack of screens and their controllers. Because each started screen is built separately
 * with Robolectric.buildActivity, Nav replays pause, stop, restart and resume around each start
 * and finish.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.main.MainActivity
import com.valdenix.ai.user.AuthManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.AppHarness
import standin.MainApi
import standin.StandInServer
import java.net.URL

/** Steps the profile tests share: sign in, open the me tab, move between screens, read what the app shows. */
object ProfileSteps {
    const val PHONE = "13800000000"

    /** Starts the app as on a fresh install: a login an earlier test method of the class left in memory is dropped. */
    fun launch(): Activity {
        AuthManager.getInstance().clear()
        return AppHarness.launch()
    }

    fun signIn(server: StandInServer): MainActivity = AppHarness.signIn(server, launch(), PHONE) as MainActivity

    /**
     * The account is found by the phone number with the +86 prefix, and the profile by that
     * account's uid; the !! fails the test if the profile does not exist.
     */
    fun user(server: StandInServer): MainApi.User =
        server.mainApi().userByUid(server.passport().accountByMobile("+86$PHONE").uid)!!

    /** Taps the second tab of the bottom bar; returns the me fragment's view. */
    fun meTab(main: MainActivity): View {
        main.findViewById<ViewGroup>(R.id.bottomBar).getChildAt(1).performClick()
        var root: View? = null
        // The me fragment is recognised by holding the settings row, since the fragment list also
        // holds the other tabs; waitFor retries until it is attached with a view.
        AppHarness.waitFor { root = main.supportFragmentManager.fragments.firstOrNull { it.view?.findViewById<View>(R.id.rl_setting) != null }?.view; root != null }
        return root!!
    }

    /** Taps [view] past the app's 800 ms double-tap window (a disabled view ignores it) and runs what it posts. */
    fun click(view: View) {
        Thread.sleep(850)
        if (view.isEnabled) view.performClick()
        // Idling runs what the click posted, such as a dialog or a fragment transaction, before
        // the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Profile rows share one layout, so the value is the text view id (tv_content by default)
     * inside the row with id row.
     */
    fun row(root: View, row: Int, id: Int = R.id.tv_content): String = root.findViewById<View>(row).findViewById<TextView>(id).text.toString()

    fun texts(activity: Activity) = AppHarness.visibleTexts(activity.window.decorView)

    /**
     * The app's toasts use a custom view, so the text is read from its tv_prompt; null when no
     * toast has been shown.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_prompt)?.text?.toString()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps the shown text [label] inside [root]; the tap goes to the text or the first clickable view around it. */
    fun clickText(root: View, label: String) {
        // The first match in depth-first order wins when a label appears more than once.
        var v: View = views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == label }
            ?: error("no \"$label\" in ${AppHarness.visibleTexts(root)}")
        // The walk stops at the root, so if no ancestor is clickable the topmost view reached is
        // tapped.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        click(v)
    }

    /** Taps the link (a ClickableSpan) whose text holds [label] in a text of [root], as LinkMovementMethod would. */
    fun tapLink(root: View, label: String) {
        for (v in views(root).filterIsInstance<TextView>()) {
            val text = v.text as? Spanned ?: continue
            // Only the first span whose covered text holds label is used; a TextView without such
            // a span is skipped.
            val span = text.getSpans(0, text.length, ClickableSpan::class.java)
                .firstOrNull { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).contains(label) } ?: continue
            span.onClick(v)
            shadowOf(Looper.getMainLooper()).idle()
            return
        }
        error("no link \"$label\"")
    }

    /** All views under [root], depth first. */
    fun views(root: View): Sequence<View> = sequenceOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /**
     * Plays the web engine for the page [web] shows (Robolectric's WebView loads nothing): reads the page it
     * was asked to load (an asset or, through the proxy, the stand-in) and reports its title; returns the page.
     */
    fun loadPage(web: Activity): String {
        // Only the first WebView on the screen is read, and lastLoadedUrl is the URL the screen
        // passed to it.
        val view = views(web.window.decorView).filterIsInstance<WebView>().first()
        val url = shadowOf(view).lastLoadedUrl
        // Asset URLs are read from the app's assets after stripping the prefix; any other URL is
        // fetched through java.net.URL.
        val page = if (url.startsWith("file:///android_asset/")) web.assets.open(url.removePrefix("file:///android_asset/")).reader().readText()
        else URL(url).readText()
        // The title is the first title element's content, and a page without one fails on the !!;
        // handing it to the chrome client is what lets the screen show it.
        shadowOf(view).webChromeClient.onReceivedTitle(view, Regex("<title>(.*)</title>").find(page)!!.groupValues[1])
        return page
    }

    /** The screens opened from [root], as Android stacks them: the one below pauses, and gets the result back. */
    class Nav(root: Activity) {
        /**
         * requestCode is set on the screen below when it started the next one for a result, which
         * tells back() to deliver one.
         */
        private class Screen(val activity: Activity, val controller: ActivityController<*>?, var requestCode: Int? = null)

        /**
         * The root screen has no controller, so its lifecycle is never driven here.
         */
        private val stack = mutableListOf(Screen(root, null))
        val top: Activity get() = stack.last().activity

        /** Clicks [view] on the top screen and opens what it started. */
        fun open(view: View): Activity {
            click(view)
            return follow()
        }

        fun follow(): Activity {
            val below = stack.last()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            // The for-result entry only supplies the request code. The intent comes from the
            // activity's started queue, or from the application's if the activity started nothing.
            val forResult = shadowOf(below.activity).nextStartedActivityForResult
            val intent = shadowOf(below.activity).nextStartedActivity ?: app.nextStartedActivity ?: error("nothing started")
            below.requestCode = forResult?.requestCode
            // The lower screen pauses before the new one is set up and stops after it, as when one
            // activity starts another.
            below.controller?.pause()
            @Suppress("UNCHECKED_CAST")
            val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            below.controller?.stop()
            stack.add(Screen(c.get(), c))
            return c.get()
        }

        /** The top screen has finished: the one below restarts, gets its result and resumes. */
        fun back(): Activity {
            val gone = stack.removeAt(stack.size - 1)
            check(gone.activity.isFinishing) { "${gone.activity} is still open" }
            val below = stack.last()
            below.controller?.restart()
            if (below.requestCode != null)
                // Delivers the finished screen's result code and data to the screen below, between
                // restart and resume.
                shadowOf(below.activity).receiveResult(gone.activity.intent, shadowOf(gone.activity).resultCode, shadowOf(gone.activity).resultIntent)
            below.controller?.resume()
            // The finished screen is then taken through pause, stop and destroy.
            gone.controller?.pause()?.stop()?.destroy()
            shadowOf(Looper.getMainLooper()).idle()
            return below.activity
        }
    }
}
