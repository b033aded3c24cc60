package app.util2

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.upload.UploadCallback
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.data.Constant
import com.ralrevel.qiniu_upload.data.UploadFile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale

/**
 * 文件上传：POST multipart api/app/v1/upload（文件放在 file 里），成功回调在主线程，
 * 收到 data {"domain","pic"}，文件地址为 domain + pic
 */
class QiniuUploader {

    fun upload(file: UploadFile, callback: UploadCallback) {
        send(YourCarApp.getInstance(), null, file.file, { callback.onSuccess(it) }, { callback.onError(it) })
    }

    companion object {
        @JvmStatic
        val instance = QiniuUploader()

        private val client by lazy { OkHttpClient() }
        private val mainHandler = Handler(Looper.getMainLooper())
        private val VIDEO_SUFFIXES = setOf("mpg", "3gp", "3gpp", "3g2", "3gpp2", "mkv", "ts", "mov", "avi", "webm", "m4v", "mp4")

        @JvmStatic
        fun isVideo(file: File): Boolean = file.extension.toLowerCase(Locale.CHINA) in VIDEO_SUFFIXES

        /** 页面销毁后不再回调 */
        @JvmStatic
        fun uploadFile(context: Context, owner: LifecycleOwner?, file: File, callback: LegacyCallback) {
            send(context, owner, file, { callback.onSuccess(it) }, { callback.onFailure(it) })
        }

        private fun send(context: Context, owner: LifecycleOwner?, file: File, ok: (String) -> Unit, fail: (IOException) -> Unit) {
            if (!file.isFile) {
                deliver(owner) { fail(FileNotFoundException(file.path)) }
                return
            }
            val type = MediaType.parse(if (isVideo(file)) "video/*" else "image/*")
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, RequestBody.create(type, file))
                    .build()
            val request = Request.Builder().url(Constant.getApiServer(context) + "api/app/v1/upload").post(body)
            val token = UserInfo.token
            if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
            client.newCall(request.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deliver(owner) { fail(e) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val text = response.body()?.string()
                    deliver(owner) {
                        val result = ApiResult(text)
                        if (result.success && result.data.isNotEmpty()) ok(result.data)
                        else fail(IOException(result.message ?: "upload failed"))
                    }
                }
            })
        }

        private fun deliver(owner: LifecycleOwner?, f: () -> Unit) {
            mainHandler.post {
                if (owner == null || owner.lifecycle.currentState != Lifecycle.State.DESTROYED) f()
            }
        }
    }
}
