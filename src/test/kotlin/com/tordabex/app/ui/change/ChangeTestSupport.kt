package com.tordabex.app.ui.change

import com.tordabex.stub.StubBackend
import java.net.BindException

/** Starts the stand-in on its fixed port, waiting while another test run on this machine holds it. */
fun startBackend(): StubBackend {
    val end = System.currentTimeMillis() + 120_000
    while (true) {
        try {
            return StubBackend().start()
        } catch (e: BindException) {
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(200)
        }
    }
}
