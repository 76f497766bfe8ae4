/*
 * Holds helpers that split slash-separated paths into a last segment or a parent folder, and that
 * check whether a location exists, as either a URI or a plain file path.
 */
package com.zalvono.syphotobackup.util

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.zalvono.sylib.util.IOUtils
import java.io.File
import java.io.InputStream

internal object FileUtils {

    /**
     * Returns the last non-empty segment, so "/a/b/c.jpg" gives "c.jpg", "/a/b/" gives "b", and ""
     * gives "".
     */
    fun getFolderName( filePath: String): String{

        val split = filePath.split("/")

        var result = ""

        for (i in split.size - 1 downTo 0){
            if (split[i].isNotEmpty()){
                result = split[i]
                break
            }
        }
        return result
    }


    /**
     * Drops the last segment and skips empty ones, so "/a//b/c.jpg" gives "/a/b/", "a/b/c.jpg"
     * gives "a/b/", and "c.jpg" gives "/".
     */
    fun getFolderPath( filePath: String?): String?{

        if(filePath == null) {
            return null
        }

        var result = ""

        val split = filePath.split("/")

        for (i in 0 until split.size - 1){
            if (split[i].isNotEmpty()){
                result += if(i == 0 && !filePath.startsWith("/")){
                    split[i]
                }else{
                    "/${split[i]}"
                }
            }
        }
        return "$result/"
    }

	fun isFileExists(uri: String, context: Context): Boolean {
		if (TextUtils.isEmpty(uri)) {
			return false
		}
		// Any string holding ":/", such as a content URI, counts as a URI and exists only if it
		// can be opened for reading; other strings are checked as files.
		if (uri.contains(":/")) {
			var inputStream: InputStream? = null
			try {
				inputStream = context.contentResolver.openInputStream(Uri.parse(uri))
			} catch (ex: Exception) {
				return false
			} finally {
				IOUtils.closeSilently(inputStream)
			}
			if (inputStream == null) return false
			return true
		} else {
			return File(uri).exists()
		}
	}
}
