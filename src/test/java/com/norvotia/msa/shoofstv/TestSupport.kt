package com.norvotia.msa.shoofstv

import android.os.Looper
import com.norvotia.msa.sc.core.AppContent
import com.norvotia.msa.sc.core.CommonVars
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubbackend.StubBackend

/** The app as it starts on a device, with its override settings pointed at the stub backend first. */
class TestApp : AppContent() {
    override fun onCreate() {
        getSharedPreferences("${packageName}_preferences", MODE_PRIVATE).edit()
            .putString(CommonVars.overrideBaseDomain, "http://127.0.0.1")
            .putString(CommonVars.overrideTvDomain, "http://127.0.0.1")
            .putString(CommonVars.overridePort, backend.port.toString())
            .commit()
        super.onCreate()
    }

    companion object {
        val backend = StubBackend().also { it.start() }

        /** Stops the stub, runs [block], and starts it again on the same port. */
        fun <T> whileStopped(block: () -> T): T {
            val port = backend.port
            backend.stop()
            try {
                return block()
            } finally {
                backend.start(port)
            }
        }
    }
}

/** Keeps io.objectbox in the app class loader, so its JNI library is loaded once per JVM. */
class AppTestRunner(klass: Class<*>) : RobolectricTestRunner(klass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("io.objectbox").build()
}

/** Runs the main looper until [done] holds, as the device would while network answers arrive. */
fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Sets the stub's network answer and waits until the app has heard it; the second check keeps a late answer to
 *  the start's own check from undoing it, and a check left unanswered for 3 s is asked again. */
fun markInside(yes: Boolean) {
    TestApp.backend.setInside(yes)
    val app = RuntimeEnvironment.getApplication() as AppContent
    repeat(2) {
        app.checkInside()
        Thread.sleep(300)
        var asked = System.currentTimeMillis()
        waitUntil(30000) {
            if (System.currentTimeMillis() - asked > 3000) app.checkInside().also { asked = System.currentTimeMillis() }
            AppContent.insideNetwork == if (yes) "1" else "0"
        }
    }
}
