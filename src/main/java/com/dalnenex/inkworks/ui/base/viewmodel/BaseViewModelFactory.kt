/*
 * create ignores modelClass and returns createViewModel's result cast to the requested type, so
 * each factory must be asked only for the type it builds.
 */
package com.dalnenex.inkworks.ui.base.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory for the screens' view models: each subclass makes its own.
 */
abstract class BaseViewModelFactory : ViewModelProvider.Factory {

    abstract fun createViewModel(): ViewModel

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = createViewModel() as T
}
