package com.tencent.filament.zplan.avatar

/**
 * @param camera Camera Params，设置可选
 * @param renderer Renderer Params default
 * @param lights 环境光Params Directional Params 灯光可选
 */
public class BusinessSceneConfig(
    public var camera: CameraParams = CameraParams(),   // 相机
    public var renderer: RendererParams = RendererParams(),   // 渲染相关参数
    public var lights: LightsParams? // 环境光，方向光
)
