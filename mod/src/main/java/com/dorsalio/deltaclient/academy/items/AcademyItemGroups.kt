/*
 * The Academy creative tab, registered once by AcademyItems.init after the items exist. Its
 * contents are every Academy item in registration order (AcademyItems.ALL), read when the tab is
 * filled.
 */
package com.dorsalio.deltaclient.academy.items

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_7923

object AcademyItemGroups {
    fun init() {
        class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("deltaclient", "academy"),
            FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.deltaclient.academy"))
                .method_47320 { class_1799(AcademyItems.MEGA_BRACELET) }
                .method_47317 { _, entries -> AcademyItems.ALL.forEach(entries::method_45421) }
                .method_47324()
        )
    }
}
