/*
 * Fingerprints a stream by hashing a sample of its bytes rather than the whole content, and gives
 * uppercase hex output. Any failure during the read yields the MD5_NOT_EXIST marker instead of an
 * exception, and the stream is always closed.
 */
package com.zalvono.syphotobackup.util

import com.zalvono.sylib.util.IOUtils
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5Utils {
    public const val MD5_NOT_EXIST = "FILE_DELETED"
    public const val NOT_SUPPORT_MD5 = "NOT_SUPPORT_MD5"
	public const val FAKE_MD5 = "FAKE_MD5"

	@JvmStatic
	@Throws(IOException::class, NoSuchAlgorithmException::class)
    fun readFileMD5(inputStream: InputStream, forLocal: Boolean): String {
        return try {
            // A single read fills at most 1200 × 1024 = 1,228,800 bytes for local input, or
            // 307,200 bytes otherwise, and it may return fewer bytes.
            val BUFFER_SIZE = if (forLocal) 1200 else 300
            val SAMPLE_SIZE = BUFFER_SIZE * 1024
            val buffer = ByteArray(SAMPLE_SIZE)
            val length = inputStream.read(buffer)
            var sampleBytes = buffer.take(length).toByteArray()
            // A full buffer is reduced to its last 204,800 bytes; a shorter read is hashed whole.
            // An empty stream gives -1, which take rejects, so the marker is returned.
            if (length >= SAMPLE_SIZE) {
                sampleBytes = buffer.takeLast(200 * 1024).toByteArray()
            }
            getMD5Code(sampleBytes)
        } catch (e: Throwable) {
            MD5_NOT_EXIST
        } finally {
            IOUtils.closeSilently(inputStream)
        }
    }

	@JvmStatic
	@Throws(NoSuchAlgorithmException::class)
	fun getMD5Code(str: String) = getMD5Code(str.toByteArray())

	@JvmStatic
	@Throws(NoSuchAlgorithmException::class)
	fun getMD5Code(sampleBytes: ByteArray): String {
		val digest = MessageDigest.getInstance("MD5")
		digest.update(sampleBytes)
		val md5Bytes = digest.digest()
		return bytesToHex(md5Bytes)
	}

	private fun bytesToHex(bytes: ByteArray): String {
		val hexArray = "0123456789ABCDEF".toCharArray()
		val hexChars = CharArray(bytes.size * 2)
		for (j in bytes.indices) {
			// The mask gives 0 to 255, and each byte becomes two characters, high nibble first, so
			// 0x3F gives "3F".
			val v = bytes[j].toInt() and 0xFF
			hexChars[j * 2] = hexArray[v ushr 4]
			hexChars[j * 2 + 1] = hexArray[v and 0x0F]
		}
		return String(hexChars)
	}
}
