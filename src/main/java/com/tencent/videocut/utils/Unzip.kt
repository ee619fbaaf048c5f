package com.tencent.videocut.utils

import com.tencent.icreate.render_register.utils.unzip as unzipFile
import java.io.File

/** Unzips the file into the folder (its own folder when none is given). */
fun unzip(zip: File, target: File?) = zip.unzipFile(target)
