/*
 * Checks a version endpoint and, depending on the returned update status, either continues at
 * once, downloads a new APK in the background, or shows a full-screen popup from which the user
 * downloads and installs it. All state lives in this singleton: checkUpdate stores the activity
 * and cache path, the DownloadManager id is kept in reference, and the popup's views sit in
 * lateinit fields that later listeners rewrite. After a download is enqueued, a main-thread
 * Handler polls DownloadManager once per second to drive the progress bar or switch to the failure
 * layout. A registered receiver starts the installer when a download completes.
 */
package app.util2

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.FileProvider
import app.util.isNotNull
import com.privetor.yourcar.R
import com.privetor.yourcar.data.UpdateInfo
import com.privetor.yourcar.widgets.NumberProgressBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.permission.PermissionRequest
import com.privetor.http.HttpUtil
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.TimeUnit

object UpdateApkHelp {
    /**
     * Set by checkUpdate. RetryClickListener later casts it back to Activity, so checkUpdate must
     * run before a retry.
     */
    private lateinit var context: Context
    /**
     * Absolute path of the activity's external cache dir, or an empty string when that dir is
     * unavailable. Downloads are written here and looked up here.
     */
    private lateinit var SAVE_PATH: String
    private lateinit var popupWindow: PopupWindow
    private lateinit var updateClose: View
    private lateinit var updateButton: TextView
    /**
     * Expected location of the downloaded APK. showUpdateWindow sets it, and InstallClickListener
     * installs from it.
     */
    var apkFile: File? = null
    private var needUpdate: Boolean = false
    private var cancelUpdate = false
    private lateinit var downloadReceiver: BroadcastReceiver
    /**
     * DownloadManager id of the current download, 0 until the first enqueue. Querying, removing
     * and starting the poll all use it.
     */
    var reference: Long = 0
    private lateinit var updateProgressBar: NumberProgressBar
    private lateinit var updateTitle: TextView
    private lateinit var downloadManager: DownloadManager
    private lateinit var updateFailure: View

    private lateinit var updateDesc: TextView

    private var mQueryProgressRunnable: QueryRunnable = QueryRunnable()

    /**
     * Bound to the main looper, so the polling runnable and the UI updates it triggers both run on
     * the main thread.
     */
    private var mHandler: UpHandler = UpHandler()

    private lateinit var updateInfo: UpdateInfo

    /**
     * The request runs on the io scheduler and waits 500 ms before its result is delivered. Both
     * outcomes are then handled on the main thread, and each path eventually invokes callback
     * exactly once.
     */
    fun checkUpdate(activity: Activity,
                    callback: () -> Unit) {
        val externalCacheDir = activity.externalCacheDir
        SAVE_PATH = externalCacheDir?.absolutePath ?: ""
        this.context = activity
        Log.w("11111", SAVE_PATH)
        HttpUtil.Builder("api/app/v1/version")
                .obGet()
                .map(ResponseMapper)
                .subscribeOn(Schedulers.io())
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        CheckSuccessCallback(activity, callback),
                        CheckErrorCallback(callback))

    }


    private class CheckSuccessCallback(var activity: Activity, var callback: () -> Unit) : Consumer<UpdateInfo.UpdatePackage> {
        override fun accept(t: UpdateInfo.UpdatePackage) {
            // Status 0 means the caller continues at once. Status 1 starts the download without
            // any popup and continues at once. Any other status shows the popup, and callback only
            // runs when the popup is dismissed.
            if (t == null || t?.update_status == 0) {
                callback()
            } else {
                updateInfo = t.app_version_info
                if (t.app_version_info.update_status == 1) {

                    // No popup exists on this path, which is why cancel and UpHandler check
                    // whether the view fields are initialized before touching them.
                    UpdateApkHelp.downloadAPK(activity, t.app_version_info, SAVE_PATH)
                    callback()
                } else {
                    showUpdateWindow(activity, t.app_version_info, SAVE_PATH, callback)
                }
            }
            needUpdate = true
        }
    }

    /**
     * A failed check or failed parse still releases the caller, so startup never waits on the
     * network.
     */
    private class CheckErrorCallback(var callback: () -> Unit) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            needUpdate = false
            callback()
        }

    }

    /**
     * Must be called before unregisterReceiver, because downloadReceiver is a lateinit field that
     * is only assigned here.
     */
    fun registerReceiver(activity: Activity) {
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        downloadReceiver = DownloadCompleteReceiver(activity)
        // DownloadManager is a system sender, so the receiver must be exported on Android 13+
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(downloadReceiver, filter)
        }
    }

    fun unregisterReceiver(activity: Activity) {
        activity.unregisterReceiver(downloadReceiver)
    }

    /**
     * The download only starts if both storage permissions are granted. A denial leaves everything
     * unchanged.
     */
    fun downloadAPK(activity: Activity, info: UpdateInfo, SAVE_PATH: String) {
        PermissionRequest.request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onResult(PermissionCallback(activity, info, SAVE_PATH))
    }

    /**
     * On success it enqueues a hidden download to saveDir/apkName. The download skips the
     * notification and the Downloads UI, and is allowed on Wi-Fi, mobile, metered and roaming
     * networks.
     */
    private class PermissionCallback(var activity: Activity, var info: UpdateInfo, var saveDir: String) : PermissionRequest.Result {
        override fun onResult(isSuccess: Boolean) {
            if (isSuccess) {
                var request = DownloadManager.Request(Uri.parse(info.update_url))
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                        .setVisibleInDownloadsUi(false)
                        .setDestinationUri(Uri.fromFile(File(saveDir, apkName(info))))


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.setAllowedOverMetered(true)
                    request.setAllowedOverRoaming(true)
                }
                downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // The returned id replaces any earlier one, so later polls, removals and cancels
                // act on this download only.
                reference = downloadManager.enqueue(request)
                // Order matters here. The button becomes a cancel button first, then polling
                // starts, and the first poll is posted immediately.
                cancel(activity, info)
                startQuery()

            }
        }
    }

    /**
     * Rebuilds the APK path from the activity's external cache dir and the current updateInfo. It
     * matches the enqueue destination when SAVE_PATH came from that same dir.
     */
    class DownloadCompleteReceiver(private var activity: Activity) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                updateInfo?.let {
                    installApp(activity, File(activity.externalCacheDir.absolutePath, apkName(it)))
                }
            }
        }
    }

    /**
     * Keeps only the last path segment, so an apk_name of "dir/app.apk" yields "app.apk".
     */
    private fun apkName(info: UpdateInfo): String = File(info.apk_name).name

    private fun installApp(activity: Activity, file: File) {
        Log.w("updateApkHelp", file.path)
        val intent = Intent()
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, "com.privetor.yourcar.fileProvider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK lets the installer start as its own task. The read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }

    /**
     * 更新弹窗
     */
    private fun showUpdateWindow(activity: Activity, info: UpdateInfo, SAVE_PATH: String, callback: () -> Unit) {
        // Every view reference is stored in a shared field so that later listeners, the Handler
        // and pullErrorPage can change the same popup.
        val contentView: View = activity.layoutInflater.inflate(R.layout.pop_update_layout, null, false)

        val upItemDesc = contentView.findViewById<TextView>(R.id.text)
        val textVersion = contentView.findViewById<TextView>(R.id.version)
        updateClose = contentView.findViewById(R.id.close)
        updateButton = contentView.findViewById(R.id.button)
        updateTitle = contentView.findViewById(R.id.title)
        updateProgressBar = contentView.findViewById(R.id.update_progress)
        updateDesc = contentView.findViewById(R.id.update_desc)
        updateFailure = contentView.findViewById(R.id.update_failure)
        textVersion.text = info.version
        apkFile = File(SAVE_PATH, apkName(info))
        // An unparsable size becomes 0. Then only a zero-length file counts as already downloaded.
        var apkSize: Int
        try {
            apkSize = info.apk_size.toInt()
        } catch (e: NumberFormatException) {
            apkSize = 0
        }

        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Not focusable and not outside-touchable, so in this code the popup closes only through
        // the close button.
        popupWindow.isFocusable = false
        popupWindow.isOutsideTouchable = false
        popupWindow.setOnDismissListener(PopupDismissListener(activity, callback))
        popupWindow.update()

        // The activity is dimmed to 0.2 alpha while the popup shows. PopupDismissListener restores
        // it to 1.
        WindowHelper.setWindowAlpha(activity, 0.2f)
        val parentView = activity.window
        popupWindow.showAtLocation(parentView.decorView, Gravity.TOP, 0, 0)
        // A local file whose length equals apk_size is treated as complete. For example, an
        // apk_size of "10485760" and a 10485760-byte file switch the popup straight to install
        // mode.
        if (apkFile.isNotNull() && apkFile!!.exists() && apkFile!!.length() == apkSize.toLong()) {
            updateButton.text = "立即安装"
            updateTitle.text = "下载完成"
            upItemDesc.text = "检测到本地有已下载的最新版安装包"
            updateButton.setBackgroundDrawable(activity.resources.getDrawable((R.drawable.update_button_drawable)))
            updateButton.setOnClickListener(InstallClickListener(activity))
        } else {
            // Status 2 and other statuses differ only in their title and button text. Both show
            // info.desc and start a download on click.
            if (info.update_status == 2) {
                updateTitle.text = "更新提示"
                updateButton.text = "立即使用新版本"
                upItemDesc.text = info.desc
            } else {
                upItemDesc.text = info.desc
                updateTitle.text = "更新内容"
                updateButton.text = "立即更新"
            }
            updateButton.setOnClickListener(UpdateClickListener(upItemDesc, activity, info, SAVE_PATH))
        }
        // Closing removes any running download and dismisses the popup, and the dismissal in turn
        // runs the caller's callback.
        updateClose.setOnClickListener(CloseClickListener(info))
        cancelUpdate = false
    }

    private class InstallClickListener(var activity: Activity) : View.OnClickListener {
        override fun onClick(v: View) {
            installApp(activity, apkFile!!)
        }
    }

    private class CloseClickListener(var info: UpdateInfo) : View.OnClickListener {
        override fun onClick(v: View) {
            updateInfo = info
            removeDownload()
            if (popupWindow.isNotNull()) {
                popupWindow.dismiss()
            }
        }
    }

    /**
     * The first click swaps the description text for the progress area. A null tag is normalised
     * to false, so only an explicit true tag removes the download instead of requesting
     * permissions.
     */
    private class UpdateClickListener(var itemDesc: TextView, var activity: Activity, var info: UpdateInfo, var savePath: String) : View.OnClickListener {
        override fun onClick(v: View) {
            if (itemDesc.visibility == View.VISIBLE) {
                itemDesc.visibility = View.GONE
                updateDesc.visibility = View.VISIBLE
            }
            if (v.tag == null) {
                v.tag = false
            }
            if (v.tag == true) {
                removeDownload()
                return
            }
            PermissionRequest.request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onResult(PermissionCallback(activity, info, savePath))
        }
    }

    /**
     * Returns early when no popup was ever built, as on the silent status-1 download path.
     */
    private fun cancel(activity: Activity, info: UpdateInfo) {
        if (!::updateButton.isInitialized) return
        updateButton.text = "取消更新"
        updateButton.setOnClickListener(CancelClickListener(activity, info))
    }

    /**
     * Resets the tag and drops the download, then rebinds the button to start a fresh download.
     * Polling is not stopped here.
     */
    private class CancelClickListener(var activity: Activity, var info: UpdateInfo) : View.OnClickListener {
        override fun onClick(v: View) {
            v.tag = false
            removeDownload()
            updateButton.text = "立即更新"

            updateButton.setOnClickListener(UpdateClickListener(updateDesc, activity, info, SAVE_PATH))
        }
    }

    class UpHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 300 is the value queryState sets. The init check skips messages when no popup
            // exists.
            if (msg.what == 300 && ::updateProgressBar.isInitialized) {
                val data = msg.data
                val status: Int = data.getInt("downloadStatus")
                Log.i("updateApkHelp", "" + data.getInt("downloadStatus"))
                // Pending and paused downloads are handled the same as failures: the popup
                // switches to the error layout, and the download is removed.
                if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING) {
                    pullErrorPage()
                } else {
                    // queryState only sends messages when allFile > 0, so the division is never by
                    // zero. For example, 2500000 * 100 / 10000000 = 25.
                    updateProgressBar.progress = data.getInt("downloadFile") * 100 / data.getInt("allFile")
                }

            }
        }

    }

    /**
     * Polls the download and then re-posts itself every 1000 ms. It runs until stopQuery removes
     * it.
     */
    class QueryRunnable : Runnable {
        override fun run() {
            queryState()
            mHandler.postDelayed(mQueryProgressRunnable, 1000)
        }

    }

    /**
     * Reads bytes so far, total bytes and status for the download identified by reference. It
     * closes the cursor on both the empty and the filled path.
     */
    private fun queryState() {
        val cursor: Cursor?
        cursor = downloadManager?.query(DownloadManager.Query().setFilterById(reference))
        if (cursor == null) {
            return
        }
        if (!cursor.moveToFirst()) {
            if (!cursor.isClosed) {
                cursor.close()
            }
            return
        }
        val downloadFile: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
        val allFile: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
        val status: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        val msg: Message = Message.obtain()
        // The total size can be unknown early in a download, so no message is sent until it is
        // positive.
        if (allFile > 0) {
            msg.what = 300
            val bundle = Bundle()
            bundle.putInt("downloadFile", downloadFile)
            bundle.putInt("allFile", allFile)
            bundle.putInt("downloadStatus", status)
            msg.data = bundle
            mHandler.sendMessage(msg)
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
    }

    /**
     * Hides progress, shows the failure view, removes the download and stops polling. The button
     * becomes a retry that re-enters downloadAPK with the last updateInfo and SAVE_PATH.
     */
    private fun pullErrorPage() {
        updateProgressBar.visibility = View.GONE

        updateDesc.visibility = View.GONE
        updateFailure.visibility = View.VISIBLE
        updateButton.text = "重新下载"
        updateTitle.text = "下载失败"
        removeDownload()
        stopQuery()
        updateButton.setOnClickListener(RetryClickListener)
    }

    /**
     * Guarded because downloadManager is only assigned once a download has been enqueued.
     */
    private fun removeDownload() {
        if (::downloadManager.isInitialized) {
            downloadManager.remove(reference)
        }
    }

    /**
     * Only starts polling once a download id exists.
     */
    private fun startQuery() {
        if (reference.toInt() != 0) {
            mHandler.post(mQueryProgressRunnable)
        }
    }

    private fun stopQuery() {
        mHandler.removeCallbacks(mQueryProgressRunnable)
    }

    /**
     * Wraps the raw response in ApiResult, then parses its data field with Gson into an
     * UpdatePackage.
     */
    private object ResponseMapper : Function<String, UpdateInfo.UpdatePackage> {
        override fun apply(t: String): UpdateInfo.UpdatePackage =
                com.google.gson.Gson().fromJson(ApiResult(t).data, UpdateInfo.UpdatePackage::class.java)
    }

    private object RetryClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            downloadAPK(context as Activity, updateInfo, SAVE_PATH)
        }
    }

    /**
     * Restores full activity alpha and then hands control back to the caller of checkUpdate.
     */
    private class PopupDismissListener(var activity: Activity, var callback: () -> Unit) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            WindowHelper.setWindowAlpha(activity, 1f)
            callback()
        }
    }
}
