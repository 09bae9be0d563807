// The README's start command runs this (mvn test -Dtest=StartApp): the stand-in server on loopback, then the
// app from its launcher intent under Robolectric; the first screen is written to a PNG and its texts printed.
package standin

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = AppHarness.startServer()
        println("stand-in server on 127.0.0.1:${server.port()}")
        AppHarness.startApp()
        val screen = AppHarness.launch()
        val png = File(System.getProperty("start.png", "target/start.png"))
        AppHarness.screenshot(screen, png)
        println("first screen: ${screen.javaClass.name}, written to $png")
        AppHarness.visibleTexts(screen.window.decorView).forEach { println("  $it") }
        server.stop()
    }
}
