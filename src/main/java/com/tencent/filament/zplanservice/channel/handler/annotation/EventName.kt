package com.tencent.filament.zplanservice.channel.handler.annotation

/**
 * 事件名称注解。
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class EventName(val name: String = "")
