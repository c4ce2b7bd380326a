/*
 * Maps text to small-capital lookalike letters; the extension does the work and the plain function
 * delegates to it.
 */
package com.dorsalio.deltaclient.util

private val SMALL_CAPS = mapOf(
    'a' to 'ᴀ',
    'b' to 'ʙ',
    'c' to 'ᴄ',
    'd' to 'ᴅ',
    'e' to 'ᴇ',
    'f' to 'ғ',
    'g' to 'ɢ',
    'h' to 'ʜ',
    'i' to 'ɪ',
    'j' to 'ᴊ',
    'k' to 'ᴋ',
    'l' to 'ʟ',
    'm' to 'ᴍ',
    'n' to 'ɴ',
    'o' to 'ᴏ',
    'p' to 'ᴘ',
    'q' to 'ǫ',
    'r' to 'ʀ',
    's' to 's',
    't' to 'ᴛ',
    'u' to 'ᴜ',
    'v' to 'ᴠ',
    'w' to 'ᴡ',
    'x' to 'x',
    'y' to 'ʏ',
    'z' to 'ᴢ'
)

/**
 * Lowercases first, so 'A' also maps; characters outside a–z stay unchanged.
 */
fun String.smallCaps(): String = buildString(length) { lowercase().forEach { append(SMALL_CAPS[it] ?: it) } }

@JvmName("smallCapsOf")
fun smallCaps(text: String): String = text.smallCaps()
