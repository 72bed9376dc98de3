/*
 * Collects items passed to handleWampUpdate and hands them in batches to a DataUpdater on each
 * repeating CountDownTimer tick. The timer counts down from Long.MAX_VALUE milliseconds, so it
 * keeps ticking until stopSynchronize cancels it.
 */
package com.dalnenex.inkworks.form

import android.os.CountDownTimer

class MethodSynchronizer<T: Any>(
    private val tickDurationInMillis: Long,
    private val dataUpdater: DataUpdater<T>? = null
) {

    private var synchronizerIsActive: Boolean = false
    private val wampUpdates: MutableList<T> = mutableListOf()

    fun handleWampUpdate(updateItem: T) {
        wampUpdates.add(updateItem)

        // The flag becomes true only inside onTick, so any call that arrives before the first tick
        // restarts the timer.
        if (!synchronizerIsActive) {
            startSynchronize()
        }
    }

    fun stopSynchronize() {
        countDownTimer.cancel()
        synchronizerIsActive = false
    }

    fun startSynchronize() {
        countDownTimer.cancel()
        countDownTimer.start()
    }

    private fun updateData() {
        if (wampUpdates.isNotEmpty()) {
            // Pending updates are kept until an updater is present to receive them
            if (dataUpdater != null) {
                // The updater receives the pending list itself, and that list is cleared as soon
                // as the call returns, so the updater must copy any items it needs to keep.
                dataUpdater.updateData(newData = wampUpdates)
                wampUpdates.clear()
            }
        }
    }

    private val countDownTimer: CountDownTimer = object : CountDownTimer(Long.MAX_VALUE, tickDurationInMillis) {

        override fun onTick(millisUntilFinished: Long) {
            synchronizerIsActive = true
            updateData()
        }

        override fun onFinish() {
            synchronizerIsActive = false
            updateData()
        }
    }

    interface DataUpdater<T> {

        fun updateData(newData: MutableList<T>)
    }
}
