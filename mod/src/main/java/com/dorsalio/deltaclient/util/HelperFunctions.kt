package com.dorsalio.deltaclient.util

import net.minecraft.class_2960

/** Shortcut to creating a Delta client resource. **/
fun modResource(path: String): class_2960 =
    class_2960.method_60655("deltaclient", path)

/** Shortcut to creating a Delta asset resource. **/
fun assetResource(path: String): class_2960 =
    class_2960.method_60655("delta", path)
