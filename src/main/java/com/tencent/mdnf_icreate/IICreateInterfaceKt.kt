package com.tencent.mdnf_icreate
