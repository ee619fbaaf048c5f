package com.tencent.icreate.render_process.core
