/*
 * Gives React Native a single native module, a PosPrinterModule built on the context it is handed,
 * and an empty list of view managers, so the package adds no native UI.
 */
package com.tordevex.printer

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** The app adds PosPrinterPackage() to its packages; JavaScript then reaches NativeModules.PosPrinter. */
class PosPrinterPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(PosPrinterModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
