// Stand-in for the video edit SDK's player (a renderer, not rebuilt): plays nothing.
package com.tencent.tavcut.core.render.player

interface IPlayer
