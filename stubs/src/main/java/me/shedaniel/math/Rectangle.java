// Stand-in for REI's Rectangle (shedaniel's math library): only the members this mod calls.
package me.shedaniel.math;

public record Rectangle(int x, int y, int width, int height) {
}
