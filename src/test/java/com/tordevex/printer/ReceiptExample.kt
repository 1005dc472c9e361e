package com.tordevex.printer

import android.content.ComponentName
import android.os.Looper
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import java.io.File
import java.lang.reflect.Proxy
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recieptservice.com.recieptservice.service.PrinterService

/** The example: does the host's part for the receipt file given by -Dreceipt (see README). */
@RunWith(RobolectricTestRunner::class)
class ReceiptExample {
    @Test
    fun run() {
        val service = PrinterService()
        val module = startModule(service)
        val receipt = toBridge(JSONArray(File(System.getProperty("receipt")).readText())) as JavaOnlyArray
        module.isBound(promise { println("isBound $it") })
        module.getServiceVersion(promise { println("getServiceVersion $it") })
        module.getScannerStatus(promise { println("getScannerStatus $it") })
        module.printReceipt(receipt, promise { println("printReceipt $it") })
        shadowOf(Looper.getMainLooper()).idle()
        module.isBound(promise { println("isBound $it") })
        service.lines.forEach(::println)
    }
}

val printerComponent = ComponentName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service.PrinterService")

/** Registers service as the printer service's binder, and takes the module from PosPrinterPackage. */
fun startModule(service: PrinterService?): PosPrinterModule {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).setComponentNameAndServiceForBindService(printerComponent, service)
    return PosPrinterPackage().createNativeModules(BridgeReactContext(app)).single() as PosPrinterModule
}

/** Turns parsed JSON into the values that the JS bridge hands to a module; numbers arrive as doubles. */
fun toBridge(v: Any?): Any? = when (v) {
    is JSONArray -> JavaOnlyArray.of(*Array(v.length()) { toBridge(v.get(it)) })
    is JSONObject -> JavaOnlyMap.of(*v.keys().asSequence().flatMap { sequenceOf(it, toBridge(v.get(it))) }.toList().toTypedArray())
    is Number -> v.toDouble()
    JSONObject.NULL -> null
    else -> v
}

/** A caller's own Promise (React Native's needs native code): tells settled how the call ended. */
fun promise(settled: (String) -> Unit) = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
    settled(if (method.name == "resolve") "resolved ${args[0]}" else "rejected ${args[0]}: ${args[1]}")
} as Promise
