/*
 * Edits a parsed controller-bindings JSON tree in place, adding the battle action to the global
 * action set on the right-hand grip. It picks a right-grip source from the contextual set and
 * copies it, replacing the copy's inputs with one input mapped to the battle action. The copy is
 * appended to the global set's sources, and the set or its array is created when missing. A
 * recursive search for the action's output makes a second call return false with no change.
 */
package com.dorsalio.deltaclient.vr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Adds a global right-hand grip binding for the battle action, copied from the contextual grip
 * source.
 */
public final class VrBattleBindings {
  public static final String KEY = "delta.vr.key.battle";
  public static final String CATEGORY = "delta.vr.key.category";
  public static final String ACTION = "/actions/global/in/" + KEY;
  public static final String RIGHT_GRIP = "/user/hand/right/input/grip";

  private VrBattleBindings() {}

  /** Returns true only if the right-grip binding was added. */
  public static boolean addRightGrip(JsonObject root) {
    var bindings = root.getAsJsonObject("bindings");
    if (bindings == null) return false;
    // A mapping to ACTION in any set stops the edit, so repeated calls add at most one source.
    if (containsOutput(bindings, ACTION)) return false;

    var contextual = bindings.getAsJsonObject("/actions/contextual");
    if (contextual == null || !contextual.has("sources")) return false;
    JsonObject base = null;
    String input = null;
    // A grab-mode source with a grab input wins and ends the loop. Otherwise the last right-grip
    // source with a click input is kept. For example, sources [click, grab-mode grab] give grab,
    // and [click A, click B] give B.
    for (var element : contextual.getAsJsonArray("sources")) {
      var source = element.getAsJsonObject();
      if (!source.has("path") || !RIGHT_GRIP.equals(source.get("path").getAsString())) continue;
      var inputs = source.getAsJsonObject("inputs");
      if (inputs == null) continue;
      // Prefer a grab-mode grab input; otherwise fall back to click.
      if (inputs.has("grab")
          && source.has("mode")
          && "grab".equals(source.get("mode").getAsString())) {
        base = source;
        input = "grab";
        break;
      }
      if (inputs.has("click")) {
        base = source;
        input = "click";
      }
    }
    if (base == null) return false;

    // The copy keeps the base's path, mode and other fields. Replacing inputs drops the base's
    // original outputs, so only ACTION is bound by the new source.
    var added = base.deepCopy();
    var output = new JsonObject();
    output.addProperty("output", ACTION);
    var inputs = new JsonObject();
    inputs.add(input, output);
    added.add("inputs", inputs);

    var global = bindings.getAsJsonObject("/actions/global");
    if (global == null) {
      global = new JsonObject();
      bindings.add("/actions/global", global);
    }
    var sources = global.getAsJsonArray("sources");
    if (sources == null) {
      sources = new JsonArray();
      global.add("sources", sources);
    }
    sources.add(added);
    return true;
  }

  /**
   * Walks objects and arrays depth-first. An object matches when its output is a primitive equal
   * to expected; primitives and nulls never match.
   */
  private static boolean containsOutput(JsonElement value, String expected) {
    if (value.isJsonObject()) {
      var object = value.getAsJsonObject();
      if (object.has("output")
          && object.get("output").isJsonPrimitive()
          && expected.equals(object.get("output").getAsString())) return true;
      return object.entrySet().stream().anyMatch(entry -> containsOutput(entry.getValue(), expected));
    }
    if (value.isJsonArray()) {
      for (var element : value.getAsJsonArray()) if (containsOutput(element, expected)) return true;
    }
    return false;
  }
}
