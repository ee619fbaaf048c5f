/*
 * Pairs a zip entry with its extraction target for destructuring in File.unzip.
 */
package com.tencent.icreate.render_register.utils

import java.io.File
import java.util.zip.ZipEntry

data class ZipIO(val entry: ZipEntry, val output: File)
