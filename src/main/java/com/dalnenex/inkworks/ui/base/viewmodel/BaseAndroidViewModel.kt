package com.dalnenex.inkworks.ui.base.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dalnenex.inkworks.ui.base.models.ProgressDialogModel
import io.reactivex.disposables.CompositeDisposable

/**
 * Base view model class using [AndroidViewModel] class to subscribe and observe data.
 * [progressDialogShow] is a [MutableLiveData] object to be observed by [BaseViewModelDialogFragment].
 *
 * You must use [compositeDisposable] field of this class to use RxJava for your subscriptions
 * and you don't have to dispose the composite disposable member. It will be cleared in [onCleared] method.
 */
open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Observed by view-model dialog fragments; posting a model shows or hides their progress
     * dialog.
     */
    var progressDialogShow: MutableLiveData<ProgressDialogModel> = MutableLiveData()

    protected var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // clear() disposes the subscriptions yet keeps the container usable, unlike dispose().
        compositeDisposable.clear()
    }
}
