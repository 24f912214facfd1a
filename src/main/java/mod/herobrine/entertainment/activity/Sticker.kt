/*
 * Shows a detail screen for the item in Bog.selectedModDataObj, with its title, description, liked
 * flag and picture, and lets the user copy a pack file from the app's assets into internal storage
 * and then pass it to another app. The download button's label holds the screen's state: one tap
 * copies, and once the label reads install_var the next tap opens the copied file. Copying runs on
 * the main thread inside a coroutine and is followed by a two-second delay. On Android M and
 * later, a missing storage permission sends the flow through onRequestPermissionsResult, which
 * finishes the same steps.
 */
package mod.herobrine.entertainment.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mod.herobrine.entertainment.R

class Sticker : AppCompatActivity() {
    var descTextViewMine: TextView? = null
    var titleTextViewMine: TextView? = null
    var downloadModButton: Button? = null
    var selectorCheckBoxMine: CheckBox? = null
    var pictCircleImageViewMine: ImageView? = null
    var groupMineBackV: ImageView? = null
    val minePlayMarketUrl = "https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"
    val minePlayMarketPackage = "com.mojang.minecraftpe"
    /**
     * Stays null until copyMinePackFile runs; the install branch dereferences it with !!, and the
     * install label is only set after a copy call.
     */
    var minePackFile: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complete_mine_activity)
        descTextViewMine = findViewById(R.id.desc_mine40_text)
        titleTextViewMine = findViewById(R.id.title_mine40_text)
        downloadModButton = findViewById(R.id.dowload_file_button)
        selectorCheckBoxMine = findViewById(R.id.selector_mine40_checkbox)
        pictCircleImageViewMine = findViewById(R.id.image_mine40_view)
        groupMineBackV = findViewById(R.id.group40_back)
        // Bog.selectedModDataObj must be set before this activity starts, because each read here
        // uses !! and a null throws during onCreate.
        titleTextViewMine?.text = Bog.selectedModDataObj!!.vb5kd4
        descTextViewMine?.text = Bog.selectedModDataObj!!.vb5ki1
        selectorCheckBoxMine?.isChecked = Bog.selectedModDataObj!!.liked
        // The picture name comes from vb5kf2 and is looked up under the "glacier" assets folder,
        // the same folder copyMinePackFile copies from.
        pictCircleImageViewMine?.setImageBitmap(
            BitmapFactory.decodeStream(
                assets.open("glacier/" + Bog.selectedModDataObj!!.vb5kf2)
            )
        )
        groupMineBackV?.setOnClickListener {
            super.onBackPressed()
        }
        selectorCheckBoxMine?.setOnClickListener {
            // The click fires after the checkbox has toggled, so the new checked state is written
            // into the shared object.
            Bog.selectedModDataObj?.liked = selectorCheckBoxMine?.isChecked!!
        }
        downloadModButton?.setOnClickListener {
            // A first tap sees a label other than install_var and copies; about two seconds later
            // the label becomes install_var, and a second tap opens the file.
            if (downloadModButton!!.text == this.resources.getString(R.string.install_var)) {
                showMinePackFile(minePackFile!!)
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    // Blocks further taps so a second copy cannot start while the coroutine is
                    // still running.
                    downloadModButton?.isClickable = false
                    // Below API 23, permissions are granted at install time, so the copy runs
                    // without a request. The copy blocks the main thread, so the downloading label
                    // is only drawn when delay suspends, whichever order the two steps take.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        copyMinePackFile(Bog.selectedModDataObj!!.vb5kt3)
                        downloadModButton?.apply {
                            text = this@Sticker.resources.getString(R.string.downloading_var)
                        }
                        delay(2000L)
                    } else {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            // Request code 2 is the only one onRequestPermissionsResult handles.
                            requestPermissions(permissions, 2)
                            // The button stays unclickable here until onRequestPermissionsResult
                            // gets request code 2; filesDir needs no permission, so it copies on
                            // any answer.
                            return@launch
                        } else {
                            downloadModButton?.apply {
                                text = this@Sticker.resources.getString(R.string.downloading_var)
                            }
                            copyMinePackFile(Bog.selectedModDataObj!!.vb5kt3)
                            delay(2000L)
                        }
                    }
                    downloadModButton?.text = this@Sticker.resources.getString(R.string.install_var)
                    downloadModButton?.isClickable = true
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is not checked, so the copy and relabel happen whether the user allowed or
        // refused the permission.
        if (requestCode == 2) {
            CoroutineScope(Dispatchers.Main).launch {
                copyMinePackFile(Bog.selectedModDataObj!!.vb5kt3)
                downloadModButton?.apply {
                    text = this@Sticker.resources.getString(R.string.downloading_var)
                }
                delay(2000L)
                downloadModButton?.text = this@Sticker.resources.getString(R.string.install_var)
                downloadModButton?.isClickable = true
            }
        }
    }

    fun showMinePackFile(packFile: File) {
        var localStorageMineUri: Uri? = Uri.fromFile(packFile)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localStorageMineUri = FileProvider.getUriForFile(
                baseContext,
                "mod.herobrine.entertainment.fileProvider",
                packFile
            )
        }
        val view = Intent(Intent.ACTION_VIEW)
        view.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            // The type set here is minePlayMarketPackage. If no activity resolves the intent,
            // startActivity throws and the catch reuses the intent with the store URL. Assigning
            // data there also clears this type.
            view.setDataAndType(localStorageMineUri, minePlayMarketPackage)
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivity(view)
        } catch (e: Exception) {
            view.data = Uri.parse(minePlayMarketUrl)
            startActivity(view)
        }
    }

    fun copyMinePackFile(minePAckName: String) {
        // The copy keeps the asset's name and overwrites any earlier copy in filesDir, which needs
        // no permission.
        minePackFile = File(filesDir, minePAckName)
        try {
            val inputMineStream = assets.open("glacier/$minePAckName")
            val minePackStream = FileOutputStream(minePackFile)
            val buffer = ByteArray(1024)
            try {
                var length: Int
                // read returns -1 at the end of the stream. A 2500-byte asset is read as 1024,
                // 1024 and 452 bytes, and then the loop ends.
                while (inputMineStream.read(buffer).also { length = it } > 0) {
                    minePackStream.write(buffer, 0, length)
                }
            } finally {
                inputMineStream.close()
                minePackStream.close()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
