/*
 * Backs the patient search screen. searchPatients posts one API page into patientsLiveData and
 * switches paging to ApiLoadMoreStrategy, while getCachedPatients fills the same LiveData from the
 * user's local patient cache and switches to DatabaseLoadMoreStrategy. A selected patient is
 * written to that cache, and the last cached entry is evicted once the size limit is reached. Form
 * list items load on an AsyncTask and arrive through handleFormList into formsLiveData. Form
 * bitmaps are scaled off the main thread and returned through a callback.
 */
package com.dalnenex.inkworks.ui.fragments.patient

import android.app.Application
import android.graphics.Bitmap
import android.os.AsyncTask
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.dalnenex.inkworks.api.base.callbacks.BaseAPIModelResultCallback
import com.dalnenex.inkworks.api.callers.api_callers.PatientSearchAsyncCaller
import com.dalnenex.inkworks.api.models.ErrorModel
import com.dalnenex.inkworks.api.models.request.PatientSearchModel
import com.dalnenex.inkworks.api.models.response.Patient
import com.dalnenex.inkworks.api.models.response.PatientSearchResult
import com.dalnenex.inkworks.core.InkworksService
import com.dalnenex.inkworks.data.Async.GetFormListItemListAsync
import com.dalnenex.inkworks.data.repositories.UserPatientsRepository
import com.dalnenex.inkworks.data.table.FormListItem
import com.dalnenex.inkworks.fragments.content.FormListFragment
import com.dalnenex.inkworks.ui.base.viewmodel.BaseAndroidViewModel
import com.dalnenex.inkworks.ui.fragments.patient.list.strategy.ApiLoadMoreStrategy
import com.dalnenex.inkworks.ui.fragments.patient.list.strategy.DatabaseLoadMoreStrategy
import com.dalnenex.inkworks.ui.fragments.patient.list.strategy.OnLoadMoreStrategy
import com.dalnenex.inkworks.ui.fragments.patient.validator.PatientValidator
import com.dalnenex.inkworks.util.BaseLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class PatientViewModel(app: Application) : BaseAndroidViewModel(app), GetFormListItemListAsync.GetFormListHandler, PatientSearchContract {

    private companion object {
        /**
         * Largest number of patients cached per user; once a user has this many, the last cached
         * entry is deleted before a new patient is added.
         */
        private const val CACHED_PATIENTS_SIZE_LIMIT = 10
        private const val PATIENTS_LIST_INITIAL_SIZE = 20
        private const val SCALED_BITMAP_WIDTH_PX = 600
        private const val SCALED_BITMAP_HEIGHT_PX = 700
        private const val TAG = "PatientVM"
    }

    private var app: Application = app
    var loadMoreStrategy: OnLoadMoreStrategy? = null

    val patientSearchModel = PatientSearchModel()
    var currentAdapterListData: List<Patient> = ArrayList()

    val patientsLiveData = MutableLiveData<List<Patient>>()
    val formsLiveData = MutableLiveData<List<FormListItem>>()

    /**
     * Both start as defaults and are overwritten by the values from each successful search
     * response.
     */
    var pageSize: Int = PATIENTS_LIST_INITIAL_SIZE
    var totalPages: Int = 1

    private val patientValidator = PatientValidator(app, patientSearchModel)
    private var patientsRepository = UserPatientsRepository(app)

    /**
     * Cancels a form list load that is still running when the ViewModel is cleared, and drops the
     * reference to it.
     */
    override fun onCleared() {
        super.onCleared()
        getFormListAsync?.cancel(true)
        getFormListAsync = null
    }

    /**
     * Searches with the current patientSearchModel fields for the given page, sending the
     * logged-in user and the hashed password. onApiFinished runs after both success and error, so
     * the caller is always told when the call ends.
     */
    override fun searchPatients(page: Int, onApiFinished: () -> Unit) {
        compositeDisposable.add(PatientSearchAsyncCaller(WeakReference(app), object : BaseAPIModelResultCallback<PatientSearchResult> {
            override fun onApiCallSuccess(model: PatientSearchResult) {
                // A successful result switches paging to the API strategy and replaces the
                // LiveData list with this page's patients rather than appending to it.
                loadMoreStrategy = ApiLoadMoreStrategy(this@PatientViewModel)
                pageSize = model.pageSize
                totalPages = model.totalPages
                patientsLiveData.value = model.patients
                onApiFinished.invoke()
            }

            override fun onApiCallError(errorModel: ErrorModel) {
                // On error the server message is shown as a short toast, and patientsLiveData is
                // left unchanged.
                Toast.makeText(app, errorModel.message, Toast.LENGTH_SHORT).show()
                onApiFinished.invoke()
            }
        }, InkworksService.getInstance().loggedInUser, InkworksService.hashPassword(InkworksService.getInstance().loggedInPassword), patientSearchModel, page).execute())
    }

    override fun getTotalPatientsListPages() : Int {
        return totalPages
    }

    fun validatePatientSearchDataFields() : String? {
        return patientValidator.validatePatient()
    }

    fun getCachedPatients() {
        // The cache is read only when nothing has been posted yet, so results already held by the
        // ViewModel are not overwritten.
        if(patientsLiveData.value == null) {
            compositeDisposable.add(patientsRepository.findPatientsByUsername(getCurrentUsername(), {
                loadMoreStrategy = DatabaseLoadMoreStrategy() // From API to DB
                patientsLiveData.value = it
            },{

            }))
        }
    }

    /**
     * Resets every bound search field to an empty string.
     */
    fun clearUISearchData() {
        patientSearchModel.firstName.set("");
        patientSearchModel.surname.set("");
        patientSearchModel.dateOfBirth.set("");
        patientSearchModel.nhs.set("");
    }

    fun storeSelectedPatientIfNotStored(selectedPatient: Patient) {
        // The user's cached list is read first, so the duplicate check and the eviction below work
        // on its current contents.
        compositeDisposable.add(patientsRepository.findPatientsByUsername(getCurrentUsername(), {
            addPatientIfNotPossibleDeleteLast(selectedPatient, it)
        },{
            BaseLogger.logError(TAG, it.message)
        }))
    }

    private fun addPatientIfNotPossibleDeleteLast(selectedPatient: Patient, cachedPatients: List<Patient>) {
        // Patients are matched by key, and one that is already cached causes no write. For
        // example, with 10 cached patients and a new key, the last one is deleted and the new
        // patient is added only after that delete succeeds; with 9 cached patients, it is added
        // directly.
        if(cachedPatients.firstOrNull{it.key == selectedPatient.key} == null) {
            // Patient does not exist in our DB
            if(cachedPatients.size >= CACHED_PATIENTS_SIZE_LIMIT) {
                // Delete last patient
                deletePatient(cachedPatients.last().key,{
                    addPatient(selectedPatient)
                })
            } else {
                addPatient(selectedPatient)
            }
        }
    }

    /**
     * onDeleted runs only when the delete succeeds; on failure the error is logged and the
     * dependent add does not happen.
     */
    private fun deletePatient(patientKey: Int, onDeleted: () -> Unit) {
        compositeDisposable.add(patientsRepository.clearPatient(getCurrentUsername(), patientKey, {
            onDeleted.invoke()
        },{
            BaseLogger.logError(TAG, it.message)
        }))
    }

    private fun addPatient(patient: Patient) {
        compositeDisposable.add(patientsRepository.createPatient(patient, getCurrentUsername(), {

        },{

        }))
    }

    /**
     * Reads the form's bitmap file and scales it to 600x700 on the io scheduler, then delivers the
     * result on the main thread. Any exception is passed to the callback as null.
     */
    fun getFileDrawable(formId: Long, onBitmapLoaded: (bitmap: Bitmap?) -> Unit) {
        compositeDisposable.add(Observable.fromCallable {
                val bitmapFile = InkworksService.getInstance().getScaledBitmapFile(formId)
                InkworksService.getInstance().getScaledBitmap(bitmapFile, SCALED_BITMAP_WIDTH_PX, SCALED_BITMAP_HEIGHT_PX)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onBitmapLoaded(it)
            }, {
                onBitmapLoaded(null)
            }))
    }

    private var getFormListAsync: GetFormListItemListAsync? = null
    fun refreshFormList() {
        // Loads the list for the forms state on the shared thread pool; the result arrives in
        // handleFormList.
        getFormListAsync = GetFormListItemListAsync(app, this@PatientViewModel, FormListFragment.FormListState.forms)
        getFormListAsync?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, -100L)
    }

    override fun handleFormList(formListItemList: List<FormListItem>?) {
        // A null list is posted as is. Clearing the reference marks that no load is pending.
        formsLiveData.value = formListItemList
        getFormListAsync = null
    }

    private fun getCurrentUsername() : String {
        // Cache reads and writes are keyed by this username.
        return InkworksService.getInstance().loggedInUser ?: ""
    }

}
