/*
 * Checks when the toggle service fetches toggles. It fetches once when the app starts after
 * sign-in, sending namespace, version, device id and model. It fetches again when the app returns
 * to the foreground, but only after the interval has passed. The test walks through the launch,
 * login and main screens, reads the first request the fake rock service recorded, and checks that
 * the upgrade dot shows on the me tab. It then stops and restarts the screens twice, first within
 * the interval and then with a timestamp provider set ahead, and counts the recorded requests to
 * see whether a new sync happened.
 */
package com.ixtavan.rock.service

import android.os.Build
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.ixtavan.rock.RockClient
import com.ixtavan.rock.provider.TimestampProvider
import com.valdenix.ai.R
import com.valdenix.ai.fragment.MeFragment
import com.valdenix.ai.main.MainActivity
import com.valdenix.ai.user.DeviceIdManager
import com.valdenix.ai.widget.BottomNavigationBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest
import standin.RockService

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ToggleServiceTest : AppTest() {
    /**
     * Toggles are fetched at start (and drive the upgrade dot on the me tab), and again when the
     * app comes back to the foreground, but only once the 5-minute interval has passed.
     */
    @Test
    fun togglesSyncOnStartAndOnReturnToForegroundAfterTheInterval() {
        val rock = server.rock() as RockService
        val app = RuntimeEnvironment.getApplication()
        // Starting from the launcher intent runs the real welcome screen, which leads to login and
        // then, after sign-in, to main.
        val welcome = AppHarness.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val login = AppHarness.follow(welcome)
        val main = AppHarness.signIn(server, login) as MainActivity
        // The startup fetch has finished once this toggle reads as allowed.
        AppHarness.waitFor { RockClient.getDefault().getToggle("version_control_android").isAllow }
        val first = rock.requests()[0]
        // The first request must carry these four query values, in the same order as the names
        // listed below.
        assertEquals(listOf("zhineng", "1.1.0", DeviceIdManager.instance.deviceId, Build.MODEL),
            listOf("namespace", "app_version", "device_id", "device").map { first[it] })

        // Child 1 of the bottom bar is the me tab; the wait below holds until its fragment is
        // resumed.
        main.findViewById<BottomNavigationBar>(R.id.bottomBar).getChildAt(1).performClick()
        AppHarness.waitFor { main.supportFragmentManager.fragments.any { it is MeFragment && it.isResumed } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_setting).findViewById<View>(R.id.iv_setting_red_point).visibility)

        // To the background (every started screen stops) and back.
        val synced = rock.requests().size
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Stopping every started screen puts the app in the background, and starting main again
        // brings it back.
        listOf(welcome, login, main).forEach { instrumentation.callActivityOnStop(it) }
        instrumentation.callActivityOnStart(main)
        Thread.sleep(500)
        // Within the interval the return to foreground must not add a request; the 500 ms pause
        // gives a wrongly started sync time to appear.
        assertEquals("no sync within the interval", synced, rock.requests().size)

        // The service is a private field of the default client, read by reflection so its clock
        // can be replaced.
        val service = RockClient::class.java.getDeclaredField("toggleService").apply { isAccessible = true }
            .get(RockClient.getDefault()) as ToggleService
        service.setTimestampProvider(object : TimestampProvider() {
            // The clock now runs 6 × 60,000 = 360,000 ms ahead, which is past the 300,000 ms
            // interval, so the next return should sync.
            override fun provide() = System.currentTimeMillis() + 6 * 60_000
        })
        instrumentation.callActivityOnStop(main)
        instrumentation.callActivityOnStart(main)
        // Exactly one more request is expected after the second return.
        AppHarness.waitFor { rock.requests().size == synced + 1 }
    }
}
