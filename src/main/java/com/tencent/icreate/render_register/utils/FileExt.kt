/*
 * Extracts a zip's file entries into a folder, by default a sibling folder named after the zip
 * without its extension, e.g. dir/pack.zip into dir/pack; existing files are overwritten.
 */
package com.tencent.icreate.render_register.utils

import java.io.File
import java.util.zip.ZipFile
import kotlin.io.nameWithoutExtension

/**
 * 解压zip到指定文件夹，默认解压到zip所在目录下与其同名的文件夹
 */
fun File.unzip(unzipLocationRoot: File? = null) {
  val rootFolder = unzipLocationRoot
    ?: File("${parentFile.absolutePath}${File.separator}${this.nameWithoutExtension}")
  if (!rootFolder.exists()) {
    rootFolder.mkdirs()
  }

  ZipFile(this).use { zip ->
    val rootPath = rootFolder.canonicalPath + File.separator
    zip
      .entries()
      .asSequence()
      .map { ZipIO(it, File("${rootFolder.absolutePath}${File.separator}${it.name}")) }
      // 跳过解压后会落在目标文件夹之外的条目
      .filter { it.output.canonicalPath.startsWith(rootPath) }
      .map {
        // Missing parent folders are created for every kept entry, directory entries included,
        // before only file entries are copied.
        it.output.parentFile?.run {
          if (!exists()) mkdirs()
        }
        it
      }
      .filter { !it.entry.isDirectory }
      .forEach { (entry, output) ->
        zip.getInputStream(entry).use { input ->
          output.outputStream().use { output ->
            input.copyTo(output)
          }
        }
      }
  }
}
