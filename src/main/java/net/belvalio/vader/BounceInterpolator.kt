package net.belvalio.vader

import android.view.animation.Interpolator

/**
 * Damped bounce for the buttons' bounce animation: it swings around 1 with the given frequency,
 * the swing shrinking by e^(-time / amplitude), and settles at 1.
 */
class BounceInterpolator(private val amplitude: Double, private val frequency: Double) : Interpolator {

    override fun getInterpolation(time: Float): Float {
        return (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1).toFloat()
    }
}
