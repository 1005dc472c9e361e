package com.tordevex.printer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.IBinder
import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import recieptservice.com.recieptservice.PrinterInterface

/**
 * Binds directly to the printer service in package recieptservice.com.recieptservice.
 *
 * JS calls printer.printReceipt(cmds) once per receipt and this module wraps the
 * commands in beginWork/endWork.
 */
class PosPrinterModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private var printer: PrinterInterface? = null
    private var bound = false
    private val pending = mutableListOf<() -> Unit>()

    override fun getName() = "PosPrinter"

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            printer = PrinterInterface.Stub.asInterface(service)
            bound = true
            // Snapshot and clear before running, so each queued op runs once and an op that
            // touches pending does not disturb this loop; whenBound queues under the same lock.
            val ops = synchronized(pending) { pending.toList().also { pending.clear() } }
            for (op in ops) op()
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            printer = null
            bound = false
        }
    }

    private fun bind(): Boolean {
        val i = Intent().apply {
            setClassName("recieptservice.com.recieptservice", "recieptservice.com.recieptservice.service.PrinterService")
        }
        return reactApplicationContext.bindService(i, connection, Context.BIND_AUTO_CREATE)
    }

    // Runs the action now if connected, otherwise queues it until the service connects.
    private fun whenBound(reject: (String) -> Unit, action: () -> Unit) {
        if (synchronized(pending) { bound && printer != null || !pending.add(action) }) action()
        else {
            // The action is queued before binding so it runs in onServiceConnected; each call made
            // while unbound issues another bindService with the same connection. A failed bind
            // unqueues the action, unless a connection already took it.
            try { check(bind()) { "printer service not found" } } catch (e: Exception) {
                if (synchronized(pending) { pending.remove(action) }) reject("bind failed: ${e.message}")
            }
        }
    }

    // React Native tears the module down, as on a reload: release the binding.
    override fun invalidate() {
        runCatching { reactApplicationContext.unbindService(connection) }
        super.invalidate()
    }

    @ReactMethod
    fun isBound(promise: Promise) {
        // Reports the current connection only and never starts a bind.
        promise.resolve(bound && printer != null)
    }

    @ReactMethod
    fun getServiceVersion(promise: Promise) {
        whenBound({ m -> promise.reject("E_PRINTER", m) }) {
            try {
                promise.resolve(printer?.serviceVersion ?: "")
            } catch (e: Exception) {
                promise.reject("E_PRINTER", e.message, e)
            }
        }
    }

    @ReactMethod
    fun getScannerStatus(promise: Promise) {
        whenBound({ m -> promise.reject("E_PRINTER", m) }) {
            try {
                promise.resolve(printer?.scannerStatus ?: false)
            } catch (e: Exception) {
                promise.reject("E_PRINTER", e.message, e)
            }
        }
    }

    /**
     * Execute a sequence of print commands as a single beginWork/endWork batch.
     * Each command is a map with an "op" string field:
     *   {op:"align", value:int}
     *   {op:"bold", value:bool}
     *   {op:"size", value:number}
     *   {op:"text", value:string}
     *   {op:"feed", value?:int}
     *   {op:"barcode128", data:string, height?:int, width?:int, symbology?:int, type?:int}
     *   {op:"qrcode", data:string, size?:int, level?:int}
     *   {op:"tableText", cols:string[], weights:int[], aligns:int[]}
     *   {op:"bitmapBase64", data:string}
     */
    @ReactMethod
    fun printReceipt(commands: ReadableArray, promise: Promise) {
        whenBound({ m -> promise.reject("E_PRINTER", m) }) {
            val p = printer
            // A disconnect can null printer between queueing and running, so it is read once into
            // p and checked here.
            if (p == null) { promise.reject("E_PRINTER", "printer not connected"); return@whenBound }
            try {
                p.beginWork()
                try {
                    for (i in 0 until commands.size()) {
                        // Null entries are skipped and the rest of the batch still prints.
                        val cmd = commands.getMap(i) ?: continue
                        execOp(p, cmd)
                    }
                } finally { p.endWork() }
                promise.resolve(true)
            } catch (e: Exception) {
                // Any exception from a command, including invalid Base64 in bitmapBase64, rejects
                // the whole receipt with its message, after endWork has closed the batch.
                promise.reject("E_PRINTER", e.message, e)
            }
        }
    }

    private fun execOp(p: PrinterInterface, cmd: ReadableMap) {
        // Commands without an "op" string are skipped, and ops not listed below fall through the
        // when and do nothing.
        val op = cmd.getString("op") ?: return
        when (op) {
            "align" -> p.setAlignment(cmd.getInt("value"))
            "bold" -> p.setTextBold(cmd.getBoolean("value"))
            "size" -> p.setTextSize(cmd.getDouble("value").toFloat())
            "text" -> p.printText(cmd.getString("value") ?: "")
            "feed" -> {
                // With no value, feed advances one line.
                val n = if (cmd.hasKey("value")) cmd.getInt("value") else 1
                p.nextLine(n)
            }
            "barcode128" -> {
                val data = cmd.getString("data") ?: ""
                val height = if (cmd.hasKey("height")) cmd.getInt("height") else 80
                val width = if (cmd.hasKey("width")) cmd.getInt("width") else 2
                val symbology = if (cmd.hasKey("symbology")) cmd.getInt("symbology") else null
                // An explicit symbology selects printBarCode; otherwise Code 128 is printed with
                // type defaulting to 3.
                if (symbology != null) p.printBarCode(data, symbology, height, width)
                else p.print128BarCode(data, if (cmd.hasKey("type")) cmd.getInt("type") else 3, height, width)
            }
            "qrcode" -> {
                val data = cmd.getString("data") ?: ""
                val size = if (cmd.hasKey("size")) cmd.getInt("size") else 4
                val level = if (cmd.hasKey("level")) cmd.getInt("level") else 3
                p.printQRCode(data, size, level)
            }
            "tableText" -> {
                val cols = cmd.getArray("cols")
                val weights = cmd.getArray("weights")
                val aligns = cmd.getArray("aligns")
                // The table is printed only when all three arrays are present; their lengths are
                // passed as given.
                if (cols != null && weights != null && aligns != null) {
                    // Null column strings print as empty cells.
                    val colsArr = Array(cols.size()) { i -> cols.getString(i) ?: "" }
                    val weightsArr = IntArray(weights.size()) { i -> weights.getInt(i) }
                    val alignsArr = IntArray(aligns.size()) { i -> aligns.getInt(i) }
                    p.printTableText(colsArr, weightsArr, alignsArr)
                }
            }
            "bitmapBase64" -> {
                val b64 = cmd.getString("data") ?: return
                val bytes = Base64.decode(b64, Base64.DEFAULT)
                // Data that does not decode to an image is skipped without error.
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
                p.printBitmap(bmp)
            }
        }
    }
}
