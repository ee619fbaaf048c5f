package com.tencent.mdnf_icreate.highlight.api

import android.content.Context
import android.os.RemoteException

/**
 * VideoCreator的接口对象
 *
 */
interface IVideoCreator {

    /**
     * 执行合成的具体操作.
     *
     * @param context            上下文.
     * @param identifier         模版ID
     * @param extraParamsStr         扩展的参数信息.
     */
    fun execute(context: Context, identifier: String, extraParamsStr: String?)

    /**
     * 取消合成的任务
     *
     * @throws RemoteException 远程方法抛出异常.
     */
    @Throws(RemoteException::class)
    fun cancelCreation()

}
