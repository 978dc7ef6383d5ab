/*
 * Application subclass holding one process-wide nullable string, initially "MeinTest", read and
 * replaced through getState and setState.
 */
package net.belvalio.vader

import android.app.Application

class PANTHERA: Application() {

    // Value
    private var yourState: String? = "MeinTest"

    fun getState(): String? {
        return yourState
    }

    fun setState(state: String) {
        yourState = state
    }

}
