/*
 * Adds sources to the mod action set of a parsed bindings JSON tree. Trigger clicks on both hands
 * are mapped to the battle panel action, and both hand grips are mapped to the battle log grab
 * action. Each method first searches the whole bindings object for its own output and returns
 * false if it is found, so repeated calls add nothing. Trigger copies come from one gui trigger
 * source re-pathed per hand, while grip copies come from each hand's own contextual grip source.
 * Both methods create the mod set and its sources array when absent.
 */
package com.dorsalio.deltaclient.vr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class VrBattlePanelBindings {
  public static final String KEY = "delta.vr.key.battle_panel";
  public static final String ACTION = "/actions/mod/in/" + KEY;
  public static final String GRAB_KEY = "delta.vr.key.battle_log_grab";
  public static final String GRAB_ACTION = "/actions/mod/in/" + GRAB_KEY;

  private VrBattlePanelBindings() {}

  /**
   * Returns true after appending one right and one left trigger source. It returns false with no
   * change when bindings or gui sources are missing, the action already exists, or no trigger
   * source has a click input.
   */
  public static boolean addTriggers(JsonObject root) {
    var bindings = root.getAsJsonObject("bindings");
    if (bindings == null || contains(bindings, ACTION)) return false;
    var gui = bindings.getAsJsonObject("/actions/gui");
    if (gui == null || !gui.has("sources")) return false;
    JsonObject trigger = null;
    for (var item : gui.getAsJsonArray("sources")) {
      var source = item.getAsJsonObject();
      // The first gui source with a trigger path and a click input is used, whichever hand it
      // belongs to.
      if (!source.has("path")
          || !source.get("path").getAsString().endsWith("/input/trigger")
          || !source.has("inputs")
          || !source.getAsJsonObject("inputs").has("click")) continue;
      trigger = source;
      break;
    }
    if (trigger == null) return false;
    var mod = bindings.getAsJsonObject("/actions/mod");
    if (mod == null) {
      mod = new JsonObject();
      bindings.add("/actions/mod", mod);
    }
    var sources = mod.getAsJsonArray("sources");
    if (sources == null) {
      sources = new JsonArray();
      mod.add("sources", sources);
    }
    for (var hand : new String[] {"right", "left"}) {
      // Both hands copy the same template and overwrite its path. For example, a left-hand
      // template yields right and left sources that differ only in path, each with click as its
      // only input, mapped to ACTION.
      var source = trigger.deepCopy();
      source.addProperty("path", "/user/hand/" + hand + "/input/trigger");
      var output = new JsonObject();
      output.addProperty("output", ACTION);
      var inputs = new JsonObject();
      inputs.add("click", output);
      source.add("inputs", inputs);
      sources.add(source);
    }
    return true;
  }

  /**
   * Adds one grip source per hand or none at all. Copies are gathered in a separate array and
   * appended only after both hands found a base. A missing left grip therefore leaves the tree
   * untouched even when the right grip matched, and the mod set is not created.
   */
  public static boolean addGrips(JsonObject root) {
    var bindings = root.getAsJsonObject("bindings");
    if (bindings == null || contains(bindings, GRAB_ACTION)) return false;
    var contextual = bindings.getAsJsonObject("/actions/contextual");
    if (contextual == null || !contextual.has("sources")) return false;
    var copies = new JsonArray();
    for (var hand : new String[] {"right", "left"}) {
      var expected = "/user/hand/" + hand + "/input/grip";
      JsonObject base = null;
      String input = null;
      for (var item : contextual.getAsJsonArray("sources")) {
        var source = item.getAsJsonObject();
        if (!source.has("path") || !expected.equals(source.get("path").getAsString())) continue;
        var inputs = source.getAsJsonObject("inputs");
        if (inputs == null) continue;
        // As in the global battle binding, a grab-mode grab input wins at once. Otherwise the last
        // click source for this hand is kept.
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
      var source = base.deepCopy();
      var output = new JsonObject();
      output.addProperty("output", GRAB_ACTION);
      var inputs = new JsonObject();
      inputs.add(input, output);
      source.add("inputs", inputs);
      copies.add(source);
    }
    var mod = bindings.getAsJsonObject("/actions/mod");
    if (mod == null) {
      mod = new JsonObject();
      bindings.add("/actions/mod", mod);
    }
    var sources = mod.getAsJsonArray("sources");
    if (sources == null) {
      sources = new JsonArray();
      mod.add("sources", sources);
    }
    copies.forEach(sources::add);
    return true;
  }

  /**
   * Same depth-first search as the global battle binding: any object whose primitive output equals
   * action is a match.
   */
  private static boolean contains(JsonElement value, String action) {
    if (value.isJsonObject()) {
      var object = value.getAsJsonObject();
      if (object.has("output")
          && object.get("output").isJsonPrimitive()
          && action.equals(object.get("output").getAsString())) {
        return true;
      }
      return object.entrySet().stream().anyMatch(entry -> contains(entry.getValue(), action));
    }
    if (value.isJsonArray()) {
      for (var item : value.getAsJsonArray()) if (contains(item, action)) return true;
    }
    return false;
  }
}
