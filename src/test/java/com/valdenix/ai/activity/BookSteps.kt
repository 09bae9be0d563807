/*
 * Drives the app's screens for the word-book tests by polling: every wait goes through
 * AppHarness.waitFor, and the text searches scroll every shown vertical RecyclerView down 120 px
 * per poll, then back to the top. Tests chain the steps as signedIn, clickText or click, next for
 * the screen that click started, then await or awaitToast.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valdenix.ai.http.HttpResponse
import com.valdenix.ai.main.MainActivity
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.vo.AddDictionaryRequest
import com.valdenix.ai.vo.AddWordsRequest
import io.reactivex.Observable
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.AppHarness
import standin.StandInServer

/** Steps the word-book tests share: sign in, read the screen and its dialogs, click, follow, read the toast. */
internal object BookSteps {
    const val PHONE = "13800000000"

    fun signedIn(server: StandInServer): MainActivity {
        // A login of an earlier test of the class is still in memory; its server is gone.
        AuthManager.instance.clear()
        // The cast throws unless the screen signIn leaves on top is the main screen.
        return AppHarness.signIn(server, AppHarness.launch(), PHONE) as MainActivity
    }

    /** The stand-in's record of the signed-in user. */
    fun user(server: StandInServer) =
        server.mainApi().userByUid((server.passport().accountByMobile("+86$PHONE") ?: server.passport().accountByMobile(PHONE)).uid)!!

    /** The result of an app API call (they deliver on the main thread, so the looper runs meanwhile). */
    fun <T : Any> call(o: Observable<T>): T {
        // Both holders stay null until the observable delivers, and the wait below ends on
        // whichever is set first.
        var result: T? = null
        var error: Throwable? = null
        o.subscribe({ result = it }, { error = it })
        AppHarness.waitFor { result != null || error != null }
        // With an error and no result, the error is rethrown inside an AssertionError, so the test
        // fails with its cause.
        return result ?: throw AssertionError(error)
    }

    /** A self-built book of the signed-in user made through the app's API client, with [words]; returns its id. */
    fun selfBuiltBook(name: String, vararg words: String): Int {
        // The new book's id is read from the response as data["bookId"]; a response of any other
        // shape makes one of the casts fail.
        val id = (((call(GtApiRepository.instance.addBook(AddDictionaryRequest(name))) as HttpResponse<*>).data as Map<*, *>)["bookId"] as Number).toInt()
        // No words means no second request; when there are words, call waits for the add to
        // finish, so the book holds them on return.
        if (words.isNotEmpty()) call(GtApiRepository.instance.addBookWords(AddWordsRequest(id, words.toList())))
        return id
    }

    /** Texts of the screen and of the dialogs shown over it. */
    fun texts(a: Activity): List<String> = AppHarness.visibleTexts(a.window.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { AppHarness.visibleTexts(it.window!!.decorView) }

    /** Waits until all [want] have been on screen, scrolling the lists down a step at a time to bring them in. */
    fun await(a: Activity, vararg want: String, timeoutMs: Long = 15_000) {
        // Texts are gathered across polls, so a text that has been scrolled past still counts. For
        // example, with want "apple" and "cat", a poll that sees apple, then a scroll, then a poll
        // that sees cat ends the wait.
        val seen = mutableSetOf<String>()
        try {
            AppHarness.waitFor(timeoutMs) {
                seen.addAll(texts(a))
                seen.containsAll(want.toList()).also { ok -> if (!ok) lists(a.window.decorView).forEach { it.scrollBy(0, 120) } }
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException out of waitFor becomes a failure that lists the texts never
            // seen (want minus seen) and then all the texts that were seen.
            fail("waiting for ${want.toList() - seen} on ${a.javaClass.simpleName}: $seen")
        }
        top(a)
    }

    /** Scrolls the lists back to their first item. */
    private fun top(a: Activity) {
        lists(a.window.decorView).forEach { it.scrollToPosition(0) }
        // Five idles of 20 ms give the main looper 100 ms to lay out the lists after the jump.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    }

    /**
     * Hidden subtrees are skipped, and the search goes on inside each list it finds, so nested
     * vertical lists are scrolled too.
     */
    private fun lists(v: View): List<RecyclerView> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> listOfNotNull((v as? RecyclerView)?.takeIf { it.layoutManager?.canScrollVertically() == true }) +
            (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(v: View, text: String): View? = when {
        !v.isShown -> null
        // Depth-first, this returns the first shown TextView whose whole text equals text; a
        // partial match does not count.
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Clicks the shown view with [text] (or the nearest clickable view holding it), screen or dialog. */
    fun clickText(a: Activity, text: String) {
        // Dialogs are searched first, with the shown-dialog list reversed so that its last entry
        // comes first, and the screen last. A text present on both is therefore found in the
        // dialog.
        fun roots() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.reversed() + a.window.decorView
        var v: View? = null
        top(a)
        try {
            AppHarness.waitFor {
                v = roots().asSequence().mapNotNull { find(it, text) }.firstOrNull()
                (v != null).also { if (!it) lists(a.window.decorView).forEach { l -> l.scrollBy(0, 120) } }
            }
        } catch (e: IllegalStateException) {
            fail("no \"$text\" in ${texts(a)}")
        }
        var w = v
        // Climbs from the text's view to the first ancestor that takes clicks, such as a list row
        // holding a label; the !! fails when none does.
        while (w != null && !w.hasOnClickListeners() && !w.isClickable) w = w.parent as? View
        click(w!!)
    }

    /** Clicks as a person would, after the 800 ms in which the app drops a repeated click. */
    fun click(v: View) {
        Thread.sleep(850)
        v.performClick()
        // Work the click posted to the main looper has run by the time this returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Destroys [page]'s view and makes it again, the fragment kept, as on a return from the back stack. */
    fun remakeView(page: Fragment) {
        page.parentFragmentManager.beginTransaction().detach(page).commitNow()
        // Each commitNow runs at once, so the old view is destroyed before the attach builds a new
        // one.
        page.parentFragmentManager.beginTransaction().attach(page).commitNow()
    }

    /** Waits for the activity [from] (or the app) starts, and starts it. */
    fun next(from: Activity): Activity {
        var next: Activity? = null
        // The activity's queue is checked first, then the application's, which holds starts made
        // from a non-activity context. Reading nextStartedActivity takes the intent off its queue,
        // so each start is handled only once.
        AppHarness.waitFor {
            (shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
                ?.let { next = AppHarness.start(it) } != null
        }
        return next!!
    }

    /** Waits for a toast with [text], then forgets the toasts shown (the app's toasts carry their text in a custom view). */
    fun awaitToast(text: String) {
        // Unlike find, this reads every TextView in the toast's view, shown or not, and returns
        // nothing for a toast without a view.
        fun texts(v: View?): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        try {
            AppHarness.waitFor { shown.any { text in texts(it.view) } }
        } catch (e: IllegalStateException) {
            fail("no toast \"$text\" in ${shown.map { texts(it.view) }}")
        }
        shown.clear()
    }
}
