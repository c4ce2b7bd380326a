package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket

import net.minecraft.class_8710

/**
 * One menu of the test menu: how to open and close it, how to tell whether it is
 * showing, and how a fake server answers the payloads it sends.
 */
class TestMenu(
    /** Script key naming this menu. */
    val key: String,

    /** Title of the menu. */
    val title: String,

    /** The page of the events that open this menu; null when none is given. */
    val page: Int? = null,

    val open: () -> Unit,
    val close: () -> Unit = {},
    val showing: () -> Boolean = { false },
    val persistent: Boolean = false,

    /** Which page this menu judges; defaults to [page]. */
    val shows: Int? = page,

    /** Claims an adventure action packet for this menu; claims nothing by default. */
    val navigatesHere: (AdventureActionPacket) -> Boolean = { false },

    /** A fake server's answer to a payload; none by default. */
    val reply: (class_8710) -> TestReply? = { null },
)
