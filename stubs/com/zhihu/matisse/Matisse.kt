// Stand-in for the Matisse album picker (com.zhihu.matisse): no gallery here; the picker hands
// back the paths a test sets in pickedPaths, else nothing is picked.
package com.zhihu.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.ui.MatisseActivity
import java.io.File

class Matisse private constructor(val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(this, mimeTypes, true)
    fun choose(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): SelectionCreator =
            SelectionCreator(this, mimeTypes, mediaTypeExclusive)

    companion object {
        const val EXTRA_RESULT_SELECTION = "extra_result_selection"
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"

        /** The files the next pick returns (a test sets it); null or empty = the user picks nothing. */
        @JvmStatic var pickedPaths: List<String>? = null
        /** The last request made, so a test can read its limits. */
        @JvmStatic var lastRequest: SelectionCreator? = null

        @JvmStatic fun from(activity: Activity) = Matisse(activity)

        @JvmStatic fun obtainResult(data: Intent): List<Uri> =
                data.getParcelableArrayListExtra<Uri>(EXTRA_RESULT_SELECTION) ?: emptyList()

        @JvmStatic fun obtainPathResult(data: Intent): List<String> =
                data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH) ?: emptyList()

        /** The answer the picker gives for [pickedPaths], limited to [max] files; null = nothing picked. */
        @JvmStatic fun resultData(context: Context, max: Int = Int.MAX_VALUE): Intent? {
            val paths = pickedPaths?.take(max)
            if (paths.isNullOrEmpty()) return null
            return Intent()
                    .putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, ArrayList(paths.map { Uri.fromFile(File(it)) }))
                    .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, ArrayList(paths))
        }
    }
}

enum class MimeType {
    JPEG, PNG, GIF, BMP, WEBP, MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI;

    companion object {
        @JvmStatic fun ofAll(): Set<MimeType> = values().toSet()
        @JvmStatic fun ofImage(): Set<MimeType> = setOf(JPEG, PNG, GIF, BMP, WEBP)
        @JvmStatic fun ofVideo(): Set<MimeType> = setOf(MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI)
    }
}

class SelectionCreator(private val matisse: Matisse, val mimeTypes: Set<MimeType>, val mediaTypeExclusive: Boolean) {
    var countable = false
        private set
    var maxSelectable = 1
        private set
    var maxDuration = 0
        private set
    var showSingleMediaType = false
        private set
    var capture = false
        private set
    var thumbnailScale = 0.5f
        private set
    var imageEngine: ImageEngine? = null
        private set
    var requestCode = -1
        private set

    fun countable(b: Boolean) = apply { countable = b }
    fun maxSelectable(n: Int) = apply { maxSelectable = n }
    fun maxDuration(seconds: Int) = apply { maxDuration = seconds }
    fun showSingleMediaType(b: Boolean) = apply { showSingleMediaType = b }
    fun capture(b: Boolean) = apply { capture = b }
    fun thumbnailScale(scale: Float) = apply { thumbnailScale = scale }
    fun imageEngine(engine: ImageEngine) = apply { imageEngine = engine }

    /** Opens the picker screen, which answers at once with the picked files (or cancels). */
    fun forResult(code: Int) {
        requestCode = code
        Matisse.lastRequest = this
        // Only maxSelectable reaches the picker. Mime types, capture and the other options are
        // kept for tests but not applied, unlike Matisse, which filters by them.
        val intent = Intent(matisse.activity, MatisseActivity::class.java).putExtra(MatisseActivity.EXTRA_MAX, maxSelectable)
        matisse.activity.startActivityForResult(intent, code)
    }
}
