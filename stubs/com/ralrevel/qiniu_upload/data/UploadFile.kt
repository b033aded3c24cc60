// Stand-in for the maker's upload component (com.ralrevel.qiniu_upload): the file to upload and
// three options whose meaning the callers do not show; only the file is used.
package com.ralrevel.qiniu_upload.data

import java.io.File

class UploadFile(val file: File, val a: Int, val b: Int, val c: Int)
