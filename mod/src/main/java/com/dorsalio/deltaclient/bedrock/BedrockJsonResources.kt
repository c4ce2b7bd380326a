/*
 * Reads every JSON resource under a directory whose path ends in a suffix, for the Bedrock
 * repositories' reloads. A file that fails to read or parse is logged and skipped, so one bad file
 * never stops the others from loading.
 */
package com.dorsalio.deltaclient.bedrock

import com.dorsalio.deltaclient.DeltaClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader
import net.minecraft.class_2960
import net.minecraft.class_3300

/**
 * Hands [read] each JSON file under [directory] ending in [suffix], with its id: its namespace and
 * its path below [directory] without ".json". [what] names the files in the error log.
 */
internal fun class_3300.forEachBedrockJson(directory: String, suffix: String, what: String, read: (id: class_2960, json: JsonObject) -> Unit) {
    for ((location, resource) in method_14488(directory) { it.method_12832().endsWith(suffix) }) {
        try {
            val id = class_2960.method_60655(location.method_12836(), location.method_12832().removePrefix("$directory/").removeSuffix(".json"))
            read(id, InputStreamReader(resource.method_14482(), Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        } catch (e: Exception) {
            DeltaClient.logger.error("Failed to load $what $location", e)
        }
    }
}
