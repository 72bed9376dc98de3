package com.dalnenex.inkworks.data.Async

import android.content.Context
import android.os.AsyncTask
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.data.UserApplicationDataSource
import com.dalnenex.inkworks.data.table.FormListItem
import com.dalnenex.inkworks.data.table.UserApplicationRelationship
import java.lang.ref.WeakReference

class DeleteFormAsync(private var weakReference: WeakReference<Context>, private var currentFolderId: Long,
                      private var selectedForm: FormListItem, private var callback: DeleteFormCallback) :
    AsyncTask<Void, Void, Int>() {
    /**
     * The result is a string resource id to show the user, or null when the removal went through.
     */
    override fun doInBackground(vararg params: Void?): Int? {
        val dataSource = UserApplicationDataSource(weakReference.get())

        try {
            dataSource.open(true)

            val userApplicationRelationship: UserApplicationRelationship = dataSource.getUserApplicationFromInkworksListItemFKey(selectedForm.inkworksListItem.formId)

            // A folder id of -1 is refused with the same message as the single-folder case, before
            // anything is changed.
            if(currentFolderId == -1L){
                return R.string.cannot_delete_orig_form
            }

            // A form that lives in only one folder cannot be removed from it
            if(userApplicationRelationship.folders.size == 1){
                // The check runs before the removal, so the last remaining folder is never removed
                // and the form always stays in at least one folder.
                return R.string.cannot_delete_orig_form
            }

            userApplicationRelationship.folders.remove(currentFolderId)

            dataSource.updateUserApplicationRelationship(userApplicationRelationship)



        } catch (e: Exception){
            // A failure also yields null, so the callback cannot tell it apart from a successful
            // removal.
            return null
        } finally {
            // The data source is closed on every path, including the early returns and the
            // exception path.
            dataSource.close()
        }
        return null
    }

    override fun onPostExecute(result: Int?) {
        super.onPostExecute(result)

        callback.onOperationFinished(result)
    }
}
