package io.aida.plato.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import io.aida.plato.Level
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Files of the app, kept per organisation under the app's files directory:
 * files/levels/{organisationId}/ holds the organisation's own images (icon, store image), with
 * media/ (splash images), images/, audio/, recordings/, signatures/, share/ and one folder per
 * feature below it. Temporary files for pictures and recordings are made in the images and audio
 * folders.
 */
object FileUtils {

    private fun directory(parent: File, name: String): File {
        val dir = File(parent, name)
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory) {
            throw IOException("cannot create directory " + dir.absolutePath)
        }
        return dir
    }

    /** The organisation's own directory. */
    @JvmStatic
    @Throws(IOException::class)
    fun getLevelDirectory(context: Context, level: Level): File =
        directory(directory(context.filesDir, "levels"), level.organisationId ?: "default")

    /** Where the organisation's downloaded attachments and splash images are kept. */
    @JvmStatic
    @Throws(IOException::class)
    fun getMediaDirectory(context: Context, level: Level): File = directory(getLevelDirectory(context, level), "media")

    /** Where pictures taken or picked are kept. */
    @JvmStatic
    @Throws(IOException::class)
    fun getImageDir(context: Context, level: Level): File = directory(getLevelDirectory(context, level), "images")

    /** Where downloaded documents are kept. */
    @JvmStatic
    @Throws(IOException::class)
    fun allocateFolder(context: Context, level: Level): File = directory(getLevelDirectory(context, level), "documents")

    @JvmStatic
    @Throws(IOException::class)
    fun getAudioDir(context: Context?, level: Level): File = directory(getLevelDirectory(context!!, level), "audio")

    @JvmStatic
    @Throws(IOException::class)
    fun getRecordingDirectory(context: Context?, level: Level): File = directory(getLevelDirectory(context!!, level), "recordings")

    @JvmStatic
    @Throws(IOException::class)
    fun getSignatureDirectory(context: Context, level: Level): File = directory(getLevelDirectory(context, level), "signatures")

    /** Where files handed to other apps (share sheet) are written. */
    @JvmStatic
    @Throws(IOException::class)
    fun getShareDirectory(context: Context, level: Level): File = directory(getLevelDirectory(context, level), "share")

    /** The organisation's part of the cache directory. */
    @JvmStatic
    @Throws(IOException::class)
    fun cacheDirFor(context: Context?, level: Level): File =
        directory(context!!.cacheDir, level.organisationId ?: "default")

    /** A feature's own directory. */
    @JvmStatic
    @Throws(IOException::class)
    fun featureDirectory(context: Context, level: Level, featureId: String): File =
        directory(getLevelDirectory(context, level), featureId)

    /** The audio files of a feature (survey questions). */
    @JvmStatic
    @Throws(IOException::class)
    fun getAudioDirectory(context: Context, level: Level, featureId: String): File =
        directory(featureDirectory(context, level, featureId), "audio")

    @JvmStatic
    @Throws(IOException::class)
    fun surveyAudioDir(context: Context, level: Level, featureId: String): File =
        getAudioDirectory(context, level, featureId)

    /** A new empty file with the suffix (".png", ".mp4", ".m4a" …) in the images or audio folder. */
    @JvmStatic
    fun createFile(context: Context?, level: Level, suffix: String): File {
        val audio = suffix == ".m4a" || suffix == ".mp3" || suffix == ".aac" || suffix == ".3gp"
        val dir = if (audio) getAudioDir(context, level) else getImageDir(context!!, level)
        return File.createTempFile("plato_" + System.currentTimeMillis() + "_", suffix, dir)
    }

    /** Writes the bitmap as PNG into the file. */
    @JvmStatic
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
    }

    /** Copies the stream into the file and closes the stream. */
    @JvmStatic
    @Throws(IOException::class)
    fun saveStream(input: InputStream, file: File) {
        input.use { source -> FileOutputStream(file).use { out -> source.copyTo(out) } }
    }

    /** The display name of a content Uri (for example a picked document), or null. */
    @JvmStatic
    fun fileName(resolver: ContentResolver, uri: Uri): String? {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(0)
        }
        return uri.lastPathSegment
    }

    /**
     * A file path for the Uri: the path of a file Uri, else a copy of the content in the cache
     * directory.
     */
    @JvmStatic
    fun path(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        val name = File(fileName(context.contentResolver, uri) ?: "").name
            .takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: ("file_" + System.currentTimeMillis())
        val copy = File(context.cacheDir, name)
        val input = context.contentResolver.openInputStream(uri) ?: return null
        saveStream(input, copy)
        return copy.absolutePath
    }
}
