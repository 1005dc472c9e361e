/*
 * Robolectric tests of PosPrinterModule, which drive it with bridge values and a Promise proxy
 * against a PrinterService that logs each call it receives. Binding and the settling of promises
 * both run on the main looper, so the tests idle that looper after each call before they read the
 * result.
 */
package com.tordevex.printer

import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import recieptservice.com.recieptservice.service.PrinterService

@RunWith(RobolectricTestRunner::class)
class PosPrinterModuleTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with a fresh service and
     * an empty lines log.
     */
    private val service = PrinterService()
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    // Settles the call on the main looper; tells how it ended.
    private fun call(f: (Promise) -> Unit): String? {
        var settled: String? = null
        f(promise { settled = it })
        // Runs the work posted to the main thread, where the bind and the settling happen; a
        // promise that is still pending afterwards gives null.
        shadowOf(Looper.getMainLooper()).idle()
        return settled
    }

    private fun print(module: PosPrinterModule, json: String) = call { module.printReceipt(toBridge(JSONArray(json)) as ReadableArray, it) }

    @Test
    fun registersThenBindsOnFirstCall() {
        val module = startModule(service)
        assertEquals("PosPrinter", module.name)
        // Asking isBound does not bind: it stays false, and no connection exists until a call
        // needs the service.
        assertEquals("resolved false", call(module::isBound))
        assertTrue(app.boundServiceConnections.isEmpty())
        var version: String? = null
        module.getServiceVersion(promise { version = it })
        // Still unsettled at this point: the version arrives only once the main looper runs the
        // bind.
        assertEquals(null, version)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("resolved stand-in 1.0", version)
        assertEquals("resolved true", call(module::isBound))
    }

    @Test
    fun scannerStatus() {
        service.scannerStatus = true
        assertEquals("resolved true", call(startModule(service)::getScannerStatus))
    }

    @Test
    fun printsEveryOpInOneBatch() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device: bytes that are no image decode to null
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAC0lEQVR4nGNgQAYAAA4AAamRc7EAAAAASUVORK5CYII="
        // The null entry, the entry without op, cut, the second bitmap whose bytes decode to no
        // image, and the tableText without aligns are all expected to add no line.
        assertEquals("resolved true", print(startModule(service), """[{"op":"align","value":1},{"op":"bold","value":true},
            {"op":"size","value":24},{"op":"text","value":"Hola"},{"op":"feed"},{"op":"feed","value":2},
            {"op":"barcode128","data":"ABC-1"},{"op":"barcode128","data":"123","symbology":8,"type":5,"height":60},
            {"op":"qrcode","data":"https://x"},{"op":"tableText","cols":["A",null],"weights":[2,1],"aligns":[0,2]},
            {"op":"tableText","cols":["A"],"weights":[1]},null,{"value":1},{"op":"cut"},
            {"op":"bitmapBase64","data":"$png"},{"op":"bitmapBase64","data":"aGVsbG8="}]"""))
        // Defaults seen here: feed without a value gives 1, barcode128 gets type 3, height 80 and
        // width 2, qrcode gets 4 and 3, and a null column becomes an empty string; with symbology
        // set, barcode128 goes to printBarCode with 8, 60 and 2, and type 5 is not passed on.
        assertEquals(listOf("beginWork", "align 1", "bold true", "size 24.0", "text Hola", "feed 1", "feed 2",
            "barcode128 ABC-1 3 80 2", "barcode 123 8 60 2", "qrcode https://x 4 3", "table [A, ] [2, 1] [0, 2]",
            "bitmap 2x2", "endWork"), service.lines)
    }

    @Test
    fun printRejects() {
        // The text op runs before the bad bitmap, and endWork still follows the failure, so the
        // batch is closed either way.
        val json = """[{"op":"text","value":"Hola"},{"op":"bitmapBase64","data":"A"}]"""
        assertEquals("rejected E_PRINTER: bad base-64", print(startModule(service), json))
        assertEquals(listOf("beginWork", "text Hola", "endWork"), service.lines)
        // With null registered as the service, the rejection is expected to read printer not
        // connected.
        assertEquals("rejected E_PRINTER: printer not connected", print(startModule(null), "[]"))
        app.declareComponentUnbindable(printerComponent)
        assertEquals("rejected E_PRINTER: bind failed: printer service not found", print(startModule(service), "[]"))
        app.setThrowInBindService(SecurityException("denied"))
        assertEquals("rejected E_PRINTER: bind failed: denied", print(startModule(service), "[]"))
    }

    @Test
    fun bindsAgainAfterDisconnect() {
        val module = startModule(service)
        call(module::getServiceVersion)
        app.boundServiceConnections.forEach { it.onServiceDisconnected(null) }
        assertEquals("resolved false", call(module::isBound))
        // A later call that needs the service must bind again, so the count of connections grows.
        val binds = app.boundServiceConnections.size
        assertEquals("resolved stand-in 1.0", call(module::getServiceVersion))
        assertTrue(app.boundServiceConnections.size > binds)
    }
}
