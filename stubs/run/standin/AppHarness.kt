// Run harness for the start command and the tests (no stand-in of an outside thing): it brings up the stand-in
// server, points the JVM's proxy settings at it, saves the DEV environment through BackendEnvManager's setter
// before App.onCreate reads it, and starts the launcher activity and what it opens under Robolectric.
package standin

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.ApplicationStage
import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.http.BackendEnvManager
import com.valdenix.ai.library.http.ENV_HOST
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

object AppHarness {

    fun startServer(): StandInServer {
        val server = StandInServer.start(0)
        for (scheme in listOf("http", "https")) {
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", server.port().toString())
        }
        return server
    }

    /** Creates the real App (the test runs with @LazyApplication(LazyLoad.ON)), with DEV saved first. */
    fun startApp(): Application {
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback { app, stage ->
            if (stage == ApplicationStage.PRE_ON_CREATE) {
                AppConfig.init(app, AppConfig.VersionInfo("1.1.0", 1, "e182576"))
                BackendEnvManager.getInstance().HOST = ENV_HOST.URL_HOST_DEV
            }
        }
        return RuntimeEnvironment.getApplication()
    }

    /** Starts the launcher activity from its intent, then follows what it starts; returns the screen shown. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return follow(start(intent))
    }

    fun start(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Starts each activity that [from] (or the application) started in turn; returns the last one. */
    fun follow(from: Activity): Activity {
        var activity = from
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity
                ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return activity
            activity = start(next)
        }
    }

    /** Runs the main looper in real time (10 ms steps) until [done] holds; fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Logs in on the passport login screen with an SMS code from the stand-in, as a person would (number,
     * "get code", code, agreement, login); returns the screen the app opens then.
     */
    fun signIn(server: StandInServer, login: Activity, phone: String = "13800000000"): Activity {
        login.findViewById<EditText>(R.id.pd_fragment_verify_login_phone_number_et).setText(phone)
        login.findViewById<View>(R.id.pd_fragment_verify_login_verify_code_view).performClick()
        var code: String? = null
        waitFor { server.passport().lastSmsCode(phone)?.also { code = it } != null }
        login.findViewById<EditText>(R.id.pd_fragment_verify_login_verify_code_et).setText(code)
        login.findViewById<CheckBox>(R.id.cb_protocol_enable).isChecked = true
        login.findViewById<View>(R.id.pd_fragment_verify_login_tv).performClick()
        var next: Activity? = null
        waitFor { (shadowOf(login).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)?.let { next = start(it) } != null }
        return follow(next!!)
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The texts (and hints of empty fields) of the views shown on [view], top to bottom. */
    fun visibleTexts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is ViewGroup) return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        if (view !is TextView) return emptyList()
        val text = if (view.text.isNullOrEmpty()) view.hint else view.text
        return if (text.isNullOrBlank()) emptyList() else listOf(text.toString())
    }
}

/** Base of the tests: the stand-in server and the real App before each test, the server stopped after it. */
abstract class AppTest {
    lateinit var server: StandInServer

    @Before
    fun startServerAndApp() {
        server = AppHarness.startServer()
        AppHarness.startApp()
    }

    @After
    fun stopServer() = server.stop()
}
