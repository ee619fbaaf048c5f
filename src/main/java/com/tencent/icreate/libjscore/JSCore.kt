/*
 * Loads a JavaScript bundle as text, then on every call builds a fresh V8 runtime, runs the
 * bundle, looks up a module under the library name and invokes one function on it. runJS does this
 * synchronously and returns the raw result. runJSPromise queues the work on an executor, attaches
 * resolve and reject callbacks to the returned promise and blocks on a latch until one fires. Both
 * paths share the jsRuntime field, the plugin set and the latch, and initJSCore must be called
 * first.
 */
package com.tencent.icreate.libjscore

import android.content.Context
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.tencent.icreate.libjscore.plugins.ConsolePlugin
import com.tencent.icreate.libjscore.plugins.JsPlugin
import com.tencent.icreate.libjscore.utils.Logger
import com.tencent.icreate.libjscore.utils.ThreadExecutor
import com.tencent.icreate.libjscore.utils.ThreadUtils
import com.tencent.icreate.libjscore.utils.V8Utils
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.CountDownLatch

/**
 * javaScript 核心管理类
 */
object JSCore {

    private const val TAG = "JSCore"
    /**
     * Set by either initJSCore overload; createJSModule throws until it is true.
     */
    private var hasInit = false
    /**
     * Holds the whole script; an empty value makes createJSModule log and return null.
     */
    private var jsContentBuffer = ""
    /**
     * Name of the global object the script defines; modules are read as properties of it.
     */
    private var libName = ""
    /**
     * Replaced with a new runtime in every createJSModule call, so params and callbacks must be
     * built after that call, against the current runtime.
     */
    private var jsRuntime = V8.createV8Runtime()
    /**
     * Collects the plugins added by registerPlugins; releasePlugins walks it before a runtime is
     * closed.
     */
    private var jsPluginSet = mutableSetOf<JsPlugin>()
    private var executor = ThreadExecutor("JSRunExecutor", 0)

    // Held while a promise task waits for its JS callback to fire
    private var taskLock: CountDownLatch? = null

    /**
     * Reads the script from a file path and keeps the whole text in memory for later runtimes.
     */
    fun initJSCore(jsFilePath: String, libName: String) {
        val inputStream = File(jsFilePath).readText()
        jsContentBuffer = inputStream
        hasInit = true
        this.libName = libName
    }

    /**
     * Same as the file overload but reads the script from the app's assets.
     */
    fun initJSCore(context: Context, fileName: String, libName: String) {
        val inputStream = context.assets.open(fileName)
        jsContentBuffer = BufferedReader(InputStreamReader(inputStream)).readText()
        this.libName = libName
        hasInit = true
    }

    /**
     * Returns libName.moduleName from a freshly run script, or null when the content is empty or
     * any step throws, in which case the error is only logged.
     */
    private fun createJSModule(moduleName: String): V8Object? {
        if (!hasInit) {
            throw RuntimeException("JS core has not init! please run [initJSCore]")
        }
        if (jsContentBuffer.isEmpty()) {
            Logger.e("javascript content is empty can't load js..")
            return null
        }

        var moduleObj: V8Object? = null
        try {
            // Plugins register after the script runs, so the script's top-level code executes
            // without them.
            jsRuntime = V8.createV8Runtime()
            jsRuntime.executeVoidScript(jsContentBuffer)
            val libObj = jsRuntime.getObject(libName)
            moduleObj = libObj.getObject(moduleName)
            libObj.close()
            registerPlugins(jsRuntime)
        } catch (e: Exception) {
            Logger.e("Create js runtime error:${e.stackTraceToString()}")
        }
        return moduleObj
    }

    /**
     * Runs one function synchronously after waiting on the latch left by the last promise task. A
     * null module yields null, and a Promise result raises an exception pointing the caller to
     * runJSPromise.
     */
    @Synchronized
    fun runJS(moduleName: String, functionName: String, args: List<Any>): Any? {
        taskLock?.await()
        val module = createJSModule(moduleName)
        val v8Params = V8Utils.createV8Params(jsRuntime, args)
        var hasResult: Any? = null
        module?.let {
            try {
                hasResult = it.executeFunction(functionName, v8Params)
            } catch (e: Exception) {
                Logger.e("js run exception,error, functionName:${functionName}\n stack:${e.stackTraceToString()}")
            }
        }
        // A Promise cannot be returned here because the runtime is closed below.
        if (hasResult is V8Object && (hasResult as V8Object).constructorName == "Promise") {
            throw RuntimeException("The function [$functionName] in $moduleName's return type is Promise, please use [runJSPromise] instead of [runJs].")
        }
        module?.close()
        v8Params.close()
        releasePlugins()
        jsRuntime.close()
        return hasResult
    }

    /**
     * Returns at once; the outcome reaches the listener on the main thread.
     */
    fun runJSPromise(
        moduleName: String,
        functionName: String,
        args: List<Any>,
        listener: OnPromise? = null
    ) {
        executor.execute {
            singlePromiseTask(moduleName, functionName, args, listener)
        }
    }

    @Synchronized
    private fun singlePromiseTask(
        moduleName: String,
        functionName: String,
        args: List<Any>,
        listener: OnPromise?
    ) {
        // A new latch per task; either callback or the early-exit path counts it down, releasing
        // the await below and any runJS waiting on it.
        taskLock = CountDownLatch(1)
        val module = createJSModule(moduleName)
        val v8Params = V8Utils.createV8Params(jsRuntime, args)
        val hasResult = module?.executeFunction(functionName, v8Params)
        module?.close()
        v8Params.close()
        // A null module or a result that is not a JS object ends the task here.
        if (hasResult !is V8Object) {
            releasePlugins()
            jsRuntime.close()
            taskLock?.countDown()
            return
        }
        val resolve = createV8Function {
            listener?.onResolve(it)
        }
        val reject = createV8Function {
            listener?.onReject(it)
        }

        // then and catch each take a one-element array holding the callback, so the arrays can
        // close right after the calls.
        val resolveV8Array = V8Array(jsRuntime).push(resolve)
        val rejectV8Array = V8Array(jsRuntime).push(reject)
        hasResult.executeVoidFunction("then", resolveV8Array)
        hasResult.executeVoidFunction("catch", rejectV8Array)
        rejectV8Array.close()
        resolveV8Array.close()
        hasResult.close()
        // Blocks the executor thread until resolve or reject has run, keeping the runtime open
        // until then.
        taskLock?.await()
        resolve.close()
        reject.close()
        releasePlugins()
        jsRuntime.close()

    }

    /**
     * Adds a console plugin to the given runtime and records it for release.
     */
    private fun registerPlugins(v8: V8) {
        ConsolePlugin().run {
            register(v8)
            jsPluginSet.add(this)
        }
    }

    private fun releasePlugins() = jsPluginSet.forEach {
        it.release()
    }

    /**
     * Wraps a Kotlin callback as a JS function on the current runtime. Its arguments are converted
     * to a list, the callback is posted to the main thread, and the latch is counted down so the
     * waiting task can finish.
     */
    private fun createV8Function(func: (List<Any>) -> Unit): V8Function {
        return V8Function(jsRuntime) { receiver, parameters ->
            val args = V8Utils.jsParametersToList(parameters)
            ThreadUtils.runInMainThread { func.invoke(args) }
            receiver.close()
            parameters.close()
            taskLock?.run {
                countDown()
            }
            null
        }
    }

}
