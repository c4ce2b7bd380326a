// Stand-in for the Trinkets API's SlotReference (a trinket slot of an entity): only the members this mod calls.
package dev.emi.trinkets.api;

public record SlotReference(String slot, int index) {
}
