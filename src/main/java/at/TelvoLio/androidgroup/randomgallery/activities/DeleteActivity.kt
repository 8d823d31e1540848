package at.TelvoLio.androidgroup.randomgallery.activities

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import at.TelvoLio.androidgroup.randomgallery.R

import at.TelvoLio.androidgroup.randomgallery.db.ImageFetcher
import at.TelvoLio.androidgroup.randomgallery.db.UriWrapper
import at.TelvoLio.androidgroup.randomgallery.util.DeleteDialog
import at.TelvoLio.androidgroup.randomgallery.util.Firebase
import at.TelvoLio.androidgroup.randomgallery.util.GlobalState

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class DeleteActivity : AppCompatActivity() {
    /**
     * The three codes must stay distinct, because onActivityResult routes on them.
     */
    private val STORAGE_ACCESS_FRAMEWORK_DELETE_REQUEST = 41
    private val SCOPED_STORAGE_DELETE_REQUEST = 42
    private val DELETE_PERMISSION_REQUEST = 43

    private var untouchedUris: List<UriWrapper>? = null
    private var uriList = mutableListOf<Uri>()

    var showDeleteSnackbarAbove: View? = null

    abstract fun refreshAfterDelete(successfullyDeleted: List<Uri>)

    /**
     * Deletes a List of images from external storage. Handling depends on Android version of the device:
     *
     * API below 21 ->   via direct file deletion
     * API 21-29    ->   via Storage Access Framework
     * API 30+      ->   via MediaStore.createDeleteRequest()
     */
    fun deleteImages(uris: List<UriWrapper>){
        if(uris.isEmpty()) return //nothing to delete

        untouchedUris = uris
        this.uriList.clear()
        // uriList holds the pending batch and is read again in onActivityResult, so it must stay
        // filled until the system result arrives. Entries with a null uri are dropped here.
        this.uriList.addAll(uris.mapNotNull { it.uri })

        // Anything below 21 falls through to direct file deletion.
        when(Build.VERSION.SDK_INT){
            in 21..29 -> deleteRequestStorageAccessFramework()
            in 30..Int.MAX_VALUE -> deleteRequestScopedStorage()
            else -> directDelete()
        }
    }

    /**
     * Method to delete an image from external storage directly. Used below Android 21.
     *
     */
    private fun directDelete(){
        DeleteDialog.showDeleteQuestion(this, object : DeleteDialog.DialogActions {
            override fun onPositiveClick() {
                // A failed file delete falls back to MediaStore. An error there is recorded and
                // counts as not deleted.
                val (successfullyDeleted, notDeleted) = uriList.partition { image ->
                    val success  = File(image.path!!).delete()

                    if(!success){
                        try {
                            GlobalState.getAppContext().contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(image.path)) == 1
                        } catch (e: Throwable) {
                            //this is a backup plan, but it can throw Errors inside Android that are beyond our control
                            FirebaseCrashlytics.getInstance().recordException(e)

                            false
                        }
                    }else{
                        success
                    }
                }

                showDeleteMessage(successfullyDeleted, notDeleted)
            }

            override fun onNegativeClick() {
            }
        })

    }

    /**
     * Method to delete an image for Android Api 30+ via MediaStore.createDeleteRequest()
     *
     */
    private fun deleteRequestScopedStorage(){
        val deleteRequest = MediaStore.createDeleteRequest(contentResolver, uriList)
        startIntentSenderForResult(deleteRequest.intentSender, SCOPED_STORAGE_DELETE_REQUEST, null, 0, 0, 0)
    }

    private fun deleteRequestStorageAccessFramework(){
        DeleteDialog.showDeleteQuestion(this, object : DeleteDialog.DialogActions {
            override fun onPositiveClick() {
                try {
                    val is_del = uriList.partition { uri ->
                        contentResolver.delete(uri, null, null) > 0
                    }
                    //if at least one image can be deleted, report the result
                    if(is_del.first.isNotEmpty()) {
                        showDeleteMessage(is_del.first, is_del.second)
                    }else{
                        //if the base access does not work, we need to ask for getting the tree uri
                        storageAccessFrameworkRequest()
                    }

                } catch (securityException: SecurityException) {
                    // RecoverableSecurityException exists only from API 29, hence the version
                    // check. Its user action asks for permission, and the answer returns as
                    // DELETE_PERMISSION_REQUEST.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && securityException is RecoverableSecurityException) {
                        startIntentSenderForResult(securityException.userAction.actionIntent.intentSender, DELETE_PERMISSION_REQUEST, null, 0, 0, 0,null)
                    } else {
                        showDeleteMessage(emptyList(), uriList)
                    }
                }
            }

            override fun onNegativeClick() {
            }
        })
    }

    private fun storageAccessFrameworkRequest(){
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        // EXTRA_INITIAL_URI is honoured only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Open the system file picker at the location of the first image.
            uriList.firstOrNull()?.let { firstUri ->
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, firstUri)
            }
        }
        startActivityForResult(intent, STORAGE_ACCESS_FRAMEWORK_DELETE_REQUEST)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == SCOPED_STORAGE_DELETE_REQUEST){
            //the user allowed or denied the deletion in the system dialog
            if(resultCode == Activity.RESULT_OK){
                showDeleteMessage(uriList.toList(), emptyList())
            }else{
                showDeleteMessage(emptyList(), uriList)
            }

            uriList.clear()
        }else if(requestCode == STORAGE_ACCESS_FRAMEWORK_DELETE_REQUEST){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The grant is persisted so that access to the chosen tree outlasts this session.
                // When the picker is cancelled, data is null, but the deletion pass still runs.
                data?.data?.let { uri ->
                    contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }

                val (del, not_del) = uriList.partition { uri ->
                    val cursor = contentResolver.query(uri, null, null, null, null)
                    // A document is deleted only when its flags have the FLAG_SUPPORTS_DELETE bit
                    // set. A cursor with no row counts as not deleted.
                    val deleted = if (cursor?.moveToFirst() == true) {
                        val columnIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_FLAGS)
                        val flags = if (columnIndex >= 0) cursor.getInt(columnIndex) else 0

                        if (flags and DocumentsContract.Document.FLAG_SUPPORTS_DELETE != 0)
                            DocumentsContract.deleteDocument(contentResolver, uri)
                        else
                            false
                    }else false
                    cursor?.close()

                    deleted
                }

                showDeleteMessage(del, not_del)
                uriList.clear()
            }
        }else if(requestCode == DELETE_PERMISSION_REQUEST){
            //get all images that can be deleted with this method
            val is_del = mutableListOf<Uri>()
            try {
                // Each uri is retried after the user's grant. Only successes are reported, so
                // nothing is reported when none succeed. A SecurityException reports the images
                // deleted before it and the others as not deleted.
                uriList.forEach { uri ->
                    if(contentResolver.delete(uri, null, null) > 0){
                        is_del += uri
                    }
                }

                if(is_del.isNotEmpty()){
                    showDeleteMessage(is_del, emptyList())
                }
            }catch (securityException: SecurityException) {
                showDeleteMessage(is_del, uriList - is_del)
            }
        }

    }

    private fun showDeleteMessage(successfully_deleted: List<Uri>, not_deleted: List<Uri>){
        if(successfully_deleted.isNotEmpty()) { //if there are successfully deleted images
            GlobalScope.launch(Dispatchers.Main) {
                successfully_deleted.forEach {
                    // The ImageFetcher list is updated before refreshAfterDelete, so the subclass
                    // sees it without the deleted images.
                    ImageFetcher.refresh.deleted(it) //remove the deleted images from the ImageFetcher list
                }

                refreshAfterDelete(successfully_deleted)
                Firebase.customEvent(Firebase.EventType.DELETE_EVENT, "successful")
                showSnackbar(getString(R.string.delete_message_success, successfully_deleted.size))
            }
        } else if(not_deleted.isNotEmpty()){ //these images could not be deleted
            Firebase.customEvent(Firebase.EventType.DELETE_EVENT, "failed")
            showSnackbar(getString(R.string.delete_message_failed))
        }

    }

    private fun showSnackbar(message: String) {
        Snackbar.make(findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG)
            .setAnchorView(showDeleteSnackbarAbove).show()
    }
}
