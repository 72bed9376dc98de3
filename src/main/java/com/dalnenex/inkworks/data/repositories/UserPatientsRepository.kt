/*
 * Runs patient storage operations for a username off the main thread and reports the outcome back
 * on the main thread through lambdas. Each method wraps an open, work, close sequence on the one
 * shared data source in Observable.fromCallable, subscribes it on the io scheduler and observes it
 * on Android's main thread. Any exception thrown inside the callable reaches onError instead of
 * onSuccess. Callers keep the returned Disposable and can dispose it to stop the callbacks from
 * being delivered.
 */
package com.dalnenex.inkworks.data.repositories

import android.content.Context
import com.dalnenex.inkworks.api.models.response.Patient
import com.dalnenex.inkworks.data.UserPatientsDataSource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class UserPatientsRepository(context: Context) {

    /**
     * Shared by every method here; each operation opens it before its work and closes it
     * afterwards.
     */
    val dataSource: UserPatientsDataSource = UserPatientsDataSource(context)

    fun createPatients(patient: List<Patient>,
                       username: String,
                       onSuccess: () -> Unit,
                       onError: (Throwable) -> Unit
    ): Disposable {
        // All patients in the list are written within a single open and close of the data source,
        // not one open per patient; onSuccess takes no value and only signals completion.
        return Observable.fromCallable {
            dataSource.open(true)
            patient.forEach {
                dataSource.createPatient(it, username)
            }
            dataSource.close()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess() }, { onError(it) })
    }

    fun createPatient(
        patient: Patient,
        username: String,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ): Disposable {
        return Observable.fromCallable {
            dataSource.open(true)
            dataSource.createPatient(patient, username)
            dataSource.close()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess() }, { onError(it) })
    }

    fun clearPatients(
        username: String,
        onSuccess: (deletedRows: Int) -> Unit,
        onError: (Throwable) -> Unit
    ): Disposable {
        return Observable.fromCallable {
            dataSource.open(true)
            // The removed row count becomes the callable's result and is handed to onSuccess on
            // the main thread.
            val rows = dataSource.removePatientsForUser(username)
            dataSource.close()
            rows
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    fun clearPatient(
        username: String,
        patientKey: Int,
        onSuccess: (deletedRows: Int) -> Unit,
        onError: (Throwable) -> Unit
    ): Disposable {
        return Observable.fromCallable {
            dataSource.open(true)
            val rows = dataSource.removePatientForUser(username, patientKey)
            dataSource.close()
            rows
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    fun findPatientsByUsername(
        username: String,
        onSuccess: (List<Patient>) -> Unit,
        onError: (Throwable) -> Unit
    ): Disposable {
        return Observable.fromCallable {
            // Opened with false, whereas every write method here passes true; the fetched list
            // becomes the callable's result.
            dataSource.open(false)
            val patients = dataSource.getUserPatientsList(username)
            dataSource.close()
            patients
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

}
