/*
 * Builds text completions for a whitespace-separated search query in two profiles, a full one and
 * a narrower GTS one. The token under the cursor is completed either as a key=value property, with
 * values from PropertiesCompletionProvider plus local registries, or as a property key, bare word
 * or species identifier; a leading "!" is kept on every replacement. Each result carries the whole
 * rewritten text and the new cursor, sorted by the inserted token. Provider lookups that throw are
 * ignored so the fixed lists still apply.
 */
package com.dorsalio.deltaclient.gui.pc;

import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.feature.ChoiceSpeciesFeatureProvider;
import com.cobblemon.mod.common.api.pokemon.feature.FlagSpeciesFeatureProvider;
import com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeature;
import com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeatureProvider;
import com.cobblemon.mod.common.api.pokemon.feature.SpeciesFeatures;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.properties.PropertiesCompletionProvider;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class PcSearchAutocomplete {
    /**
     * Bare words offered by the full profile next to species identifiers; unlike keys, they are
     * not filtered by keys already used.
     */
    private static final List<String> SEARCH_WORDS = List.of(
            "holding", "helditem", "held_item", "fainted", "legendary",
            "mythical", "ultrabeast", "ultra_beast"
    );
    private static final List<String> GTS_SEARCH_WORDS = List.of(
            "hiddenability", "legendary", "mythical", "paradox",
            "shiny", "radiant", "fusion", "delta", "atom", "galarian",
            "alolan", "ultra", "omega", "gamma", "paldean", "hisuian"
    );
    /**
     * The only keys the GTS profile suggests; with the predicate in completeForGts, only egg
     * groups get value completions there.
     */
    private static final List<String> GTS_PROPERTY_KEYS = List.of(
            "egg_group", "egggroup"
    );
    /**
     * Added after the provider and built-in keys so these are offered even when the provider does
     * not list them.
     */
    private static final List<String> EXTRA_PROPERTY_KEYS = List.of(
            "species", "form", "moves", "egg_group", "egggroup", "dmax_level", "gmax_factor", "tradable"
    );
    /**
     * Fallback key list including short aliases; canonicalPropertyKey maps aliases such as l, s
     * and ot to one name so used-key filtering treats them alike.
     */
    private static final List<String> BUILT_IN_PROPERTY_KEYS = List.of(
            "level", "lvl", "l", "shiny", "s", "gender", "friendship", "fullness",
            "pokeball", "nature", "ability", "status", "nickname", "nick",
            "type", "elemental_type", "tera_type", "tera", "dmax", "gmax",
            "tradeable", "originaltrainer", "ot", "originaltrainertype", "ottype",
            "helditem", "held_item", "min_perfect_ivs", "scale_modifier",
            "hp_iv", "attack_iv", "defence_iv", "special_attack_iv", "special_defence_iv", "speed_iv",
            "hp_ev", "attack_ev", "defence_ev", "special_attack_ev", "special_defence_ev", "speed_ev"
    );

    private PcSearchAutocomplete() {
    }

    /**
     * Full profile: every known key, value completions attempted for any key, and bare words even
     * after a leading "!".
     */
    public static List<Completion> complete(String text, int cursor) {
        return completeWithProfile(text, cursor, propertyKeys(), SEARCH_WORDS, ignored -> true, true);
    }

    /**
     * GTS profile: only egg group keys and values, and a token starting with "!" is offered keys
     * only, never bare words or species.
     */
    public static List<Completion> completeForGts(String text, int cursor) {
        return completeWithProfile(
                text,
                cursor,
                GTS_PROPERTY_KEYS,
                gtsSearchWords(),
                canonicalKey -> canonicalKey.equals("egg_group"),
                false
        );
    }

    /**
     * Builds a fresh ordered set on each call; a Throwable while reading features leaves the fixed
     * words plus whatever was added before the failure.
     */
    private static Collection<String> gtsSearchWords() {
        LinkedHashSet<String> words = new LinkedHashSet<>(GTS_SEARCH_WORDS);

        // Aspect names from registered species features are optional extras.
        try {
            for (SpeciesFeatureProvider<? extends SpeciesFeature> provider : SpeciesFeatures.getFeatures()) {
                if (provider instanceof FlagSpeciesFeatureProvider flagProvider) {
                    if (flagProvider.isAspect()) {
                        addNormalizedGtsWords(words, flagProvider.getKeys());
                    }
                } else if (provider instanceof ChoiceSpeciesFeatureProvider choiceProvider) {
                    if (choiceProvider.isAspect()) {
                        addNormalizedGtsWords(words, choiceProvider.getAllAspects());
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return words;
    }

    /**
     * Lowercases with Locale.ROOT and drops null, blank or whitespace-containing candidates, since
     * a word with spaces would split into several query tokens; the set drops duplicates.
     */
    private static void addNormalizedGtsWords(Set<String> words, Collection<String> candidates) {
        candidates.stream()
                .filter(Objects::nonNull)
                .map(value -> value.toLowerCase(Locale.ROOT))
                .filter(value -> !value.isBlank() && value.chars().noneMatch(Character::isWhitespace))
                .forEach(words::add);
    }

    private static List<Completion> completeWithProfile(
            String text,
            int cursor,
            Collection<String> suggestedPropertyKeys,
            Collection<String> searchWords,
            Predicate<String> supportsValueCompletions,
            boolean allowInvertedBareTokens
    ) {
        Objects.requireNonNull(text, "text");
        // Clamps the cursor into 0..text.length(), so -3 becomes 0 and a value past the end
        // becomes the length.
        cursor = Math.max(0, Math.min(cursor, text.length()));

        // The token is the maximal non-whitespace run around the cursor; for "lvl=5 sh|iny" it
        // spans "shiny", only "sh" before the cursor is matched, and the whole run is replaced.
        int tokenStart = cursor;
        while (tokenStart > 0 && !Character.isWhitespace(text.charAt(tokenStart - 1))) {
            tokenStart--;
        }

        int tokenEnd = cursor;
        while (tokenEnd < text.length() && !Character.isWhitespace(text.charAt(tokenEnd))) {
            tokenEnd++;
        }

        String rawToken = text.substring(tokenStart, tokenEnd);
        String rawPrefix = text.substring(tokenStart, cursor);
        boolean inverted = rawToken.startsWith("!");
        // When the token starts with "!" but the cursor sits before it, rawPrefix is empty, so
        // every candidate matches and each is still prefixed with "!".
        String token = inverted && rawPrefix.startsWith("!") ? rawPrefix.substring(1) : rawPrefix;
        LinkedHashSet<String> replacementTokens = new LinkedHashSet<>();
        int assigner = token.indexOf('=');
        // With an "=" the token is a property: the key is lowercased and only values are offered,
        // never keys or words; keys failing the profile predicate get nothing.
        if (assigner >= 0) {
            String key = token.substring(0, assigner).toLowerCase(Locale.ROOT);
            String currentValue = token.substring(assigner + 1);
            if (supportsValueCompletions.test(canonicalPropertyKey(key))) {
                addValueCompletions(replacementTokens, key, currentValue);
            }
        } else {
            String partial = token.toLowerCase(Locale.ROOT);
            // Keys already set elsewhere are excluded by canonical name, so with "level=5" present
            // neither "lvl=" nor "l=" is offered.
            Set<String> excludedKeys = usedKeys(text, tokenStart, tokenEnd);
            for (String key : suggestedPropertyKeys) {
                String lowerKey = key.toLowerCase(Locale.ROOT);
                if (!excludedKeys.contains(canonicalPropertyKey(lowerKey)) && lowerKey.startsWith(partial)) {
                    replacementTokens.add(lowerKey + "=");
                }
            }
            if (!inverted || allowInvertedBareTokens) {
                for (String word : searchWords) {
                    if (word.startsWith(partial)) {
                        replacementTokens.add(word);
                    }
                }
                for (String species : speciesIdentifiers()) {
                    if (species.startsWith(partial)) {
                        replacementTokens.add(species);
                    }
                }
            }
        }

        String prefix = text.substring(0, tokenStart);
        String suffix = text.substring(tokenEnd);
        String inversionPrefix = inverted ? "!" : "";
        Map<String, Completion> unique = new LinkedHashMap<>();
        for (String replacementToken : replacementTokens) {
            String replacement = inversionPrefix + replacementToken;
            String completed = prefix + replacement + suffix;
            // Skips a candidate equal to the current text, such as "fainted" already fully typed
            // with the cursor at its end.
            if (completed.equals(text)) {
                continue;
            }
            // The new cursor lands just after the inserted token: for prefix "lvl=5 " and
            // replacement "shiny=", it is 6 + 6 = 12.
            Completion completion = new Completion(completed, prefix.length() + replacement.length(), replacement);
            unique.putIfAbsent(completed, completion);
        }
        // Sorted by the lowercased inserted token, so keys, words and species interleave
        // alphabetically instead of keeping collection order.
        return unique.values().stream()
                .sorted(Comparator.comparing(completion -> completion.display().toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Scans each whitespace-separated token except the one spanning currentStart..currentEnd,
     * drops a leading "!", and records the canonical key of each token whose "=" is not its first
     * character.
     */
    private static Set<String> usedKeys(String text, int currentStart, int currentEnd) {
        Set<String> used = new LinkedHashSet<>();
        int index = 0;
        while (index < text.length()) {
            while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
                index++;
            }
            int start = index;
            while (index < text.length() && !Character.isWhitespace(text.charAt(index))) {
                index++;
            }
            int end = index;
            if (start == currentStart && end == currentEnd) {
                continue;
            }
            String token = text.substring(start, end);
            if (token.startsWith("!")) {
                token = token.substring(1);
            }
            int assigner = token.indexOf('=');
            if (assigner > 0) {
                used.add(canonicalPropertyKey(token.substring(0, assigner).toLowerCase(Locale.ROOT)));
            }
        }
        return used;
    }

    /**
     * Maps alias keys to one canonical name and returns any other key unchanged; callers pass
     * lowercased text.
     */
    static String canonicalPropertyKey(String key) {
        return switch (key) {
            case "l", "lvl" -> "level";
            case "s" -> "shiny";
            case "nick" -> "nickname";
            case "elemental_type" -> "type";
            case "tera" -> "tera_type";
            case "dmax" -> "dmax_level";
            case "gmax" -> "gmax_factor";
            case "tradable" -> "tradeable";
            case "ot" -> "originaltrainer";
            case "ottype" -> "originaltrainertype";
            case "held_item" -> "helditem";
            case "egggroup" -> "egg_group";
            default -> key;
        };
    }

    /**
     * Provider keys come first, then the built-in and extra lists; the set keeps each key once at
     * its first position, and a throwing provider leaves only the two fixed lists.
     */
    private static Collection<String> propertyKeys() {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        try {
            keys.addAll(PropertiesCompletionProvider.INSTANCE.keys());
        } catch (Throwable ignored) {
        }
        keys.addAll(BUILT_IN_PROPERTY_KEYS);
        keys.addAll(EXTRA_PROPERTY_KEYS);
        return keys;
    }

    private static void addValueCompletions(Set<String> replacements, String key, String currentValue) {
        String fixedPrefix = "";
        String fragment = currentValue;
        String canonicalKey = canonicalPropertyKey(key);
        // List-valued keys complete only the entry after the last comma.
        if (canonicalKey.equals("moves") || canonicalKey.equals("egg_group")) {
            // For "moves=tackle,th" the fixed prefix becomes "tackle," and the fragment "th", so
            // each match is written as moves=tackle,<move>.
            int comma = currentValue.lastIndexOf(',');
            if (comma >= 0) {
                fixedPrefix = currentValue.substring(0, comma + 1);
                fragment = currentValue.substring(comma + 1);
            }
        }
        // Matching ignores case and drops blank or whitespace-containing values; the key is
        // written back as typed, so an alias like "egggroup" stays in the result.
        String lowerFragment = fragment.toLowerCase(Locale.ROOT);
        for (String value : propertyValues(canonicalKey)) {
            if (value != null && !value.isBlank()
                    && value.chars().noneMatch(Character::isWhitespace)
                    && value.toLowerCase(Locale.ROOT).startsWith(lowerFragment)) {
                replacements.add(key + "=" + fixedPrefix + value);
            }
        }
    }

    /**
     * Collects values for a canonical key, asking the provider first under its own key name, then
     * adding local lists for some keys.
     */
    private static Collection<String> propertyValues(String key) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        String providerKey = switch (key) {
            case "dmax_level" -> "dmax";
            case "gmax_factor" -> "gmax";
            case "tradable" -> "tradeable";
            default -> key;
        };
        try {
            // join() waits for the provider's result; the builder gets an empty input string, and
            // prefix filtering happens locally in addValueCompletions.
            List<Suggestion> suggestions = ((Suggestions) PropertiesCompletionProvider.INSTANCE
                    .suggestValues(providerKey, "", new SuggestionsBuilder("", 0)).join())
                    .getList();
            for (Suggestion suggestion : suggestions) {
                values.add(suggestion.getText());
            }
        } catch (Throwable ignored) {
        }
        switch (key) {
            case "species" -> values.addAll(speciesIdentifiers());
            case "form" -> values.addAll(formNames());
            case "moves" -> values.addAll(Moves.names());
            case "egg_group" -> values.addAll(eggGroupIdentifiers());
            case "helditem", "held_item" -> {
                for (class_2960 id : class_7923.field_41178.method_10235()) {
                    values.add(id.toString());
                }
            }
            case "gmax_factor", "tradable" -> values.addAll(List.of("yes", "no"));
            case "dmax_level" -> values.addAll(List.of("0", "10"));
            default -> {
            }
        }
        return values;
    }

    /**
     * Identifiers whose method_12836() is "cobblemon" are shortened to method_12832(), others keep
     * their full toString(); results are lowercased, deduplicated and sorted, recomputed on each
     * call.
     */
    private static List<String> speciesIdentifiers() {
        return PokemonSpecies.getSpecies().stream()
                .map(Species::getResourceIdentifier)
                .map(id -> id.method_12836().equals("cobblemon") ? id.method_12832() : id.toString())
                .map(value -> value.toLowerCase(Locale.ROOT))
                .distinct()
                .sorted()
                .toList();
    }

    /**
     * Gathers the names of every form of every species, dropping null or blank names, then
     * lowercases, deduplicates and sorts them.
     */
    private static List<String> formNames() {
        return PokemonSpecies.getSpecies().stream()
                .map(Species::getForms)
                .flatMap(Collection::stream)
                .map(FormData::getName)
                .filter(name -> name != null && !name.isBlank())
                .map(name -> name.toLowerCase(Locale.ROOT))
                .distinct()
                .sorted()
                .toList();
    }

    /**
     * Egg group enum constant names in lowercase, in declaration order.
     */
    private static List<String> eggGroupIdentifiers() {
        return Arrays.stream(EggGroup.values())
                .map(group -> group.name().toLowerCase(Locale.ROOT))
                .toList();
    }

    /**
     * completedText is the whole rewritten query, cursor the index just past the inserted token,
     * and display the inserted token itself including any "!".
     */
    public record Completion(String completedText, int cursor, String display) {
    }
}
