package com.allalia.splice.etx

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Moves a finished file into the app's Movies folder, replacing one of the same name, and returns
 * its new path.
 */
fun Context.moveFile(path: String): String {
    val source = File(path)
    val target = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), source.name)
    source.copyTo(target, true)
    source.delete()
    return target.path
}

/**
 * The place a person finds the file at: the path below the shared storage's root.
 */
fun String.toReadPath(): String =
    replace(Environment.getExternalStorageDirectory().path, "手机存储")
