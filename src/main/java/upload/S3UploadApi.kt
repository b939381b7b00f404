package upload

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/** Puts a file to the pre-signed S3 URL the gateway hands out for it (a plain HTTP PUT of its bytes). */
open class S3UploadApi(private val client: OkHttpClient = OkHttpClient()) {
    open suspend fun uploadFile(url: String, file: File) = withContext(Dispatchers.IO) {
        // execute() blocks, which is why the call runs on the IO dispatcher; use closes the
        // response body on every path.
        client.newCall(Request.Builder().url(url).put(file.asRequestBody()).build()).execute().use {
            // A non-2xx answer is thrown rather than returned, and names the file and the HTTP
            // code.
            if (!it.isSuccessful) throw IOException("Upload of ${file.name} failed: HTTP ${it.code}")
        }
    }
}
