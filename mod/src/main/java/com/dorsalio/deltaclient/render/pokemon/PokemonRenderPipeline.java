/*
 * The Pokemon render path chosen in DeltaClientConfig's pokemonRenderPath ("auto" or "cpu", as the
 * Sodium options page writes it). Written from the options page's call.
 */
package com.dorsalio.deltaclient.render.pokemon;

import com.dorsalio.deltaclient.DeltaClientConfig;

import java.util.Locale;

/** The Pokemon render paths. */
public final class PokemonRenderPipeline {
    private PokemonRenderPipeline() {
    }

    /** The render path: "auto" or "cpu". */
    public static String mode() {
        return DeltaClientConfig.INSTANCE.getData().getPokemonRenderPath().toLowerCase(Locale.ROOT);
    }
}
