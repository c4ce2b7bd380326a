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

/** Hands [read] each JSON file under [directory] ending in [suffix]; [what] names the files in the error log. */
internal fun class_3300.forEachBedrockJson(directory: String, suffix: String, what: String, read: (location: class_2960, json: JsonObject) -> Unit) {
    for ((location, resource) in method_14488(directory) { it.method_12832().endsWith(suffix) }) {
        try {
            read(location, InputStreamReader(resource.method_14482(), Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        } catch (e: Exception) {
            DeltaClient.logger.error("Failed to load $what $location", e)
        }
    }
}
