package com.dalnenex.inkworks.connect.SecurityModule.callbacks

/**
 * Callback for downloading forms list
 */
fun interface FormsReceivedSuccessfully {

    /**
     * Called when the forms list has been received
     */
    fun onFormsReceived()
}
