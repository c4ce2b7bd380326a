package com.dorsalio.deltaclient.gui.usagestats

/** Search suggestions for the Usage Stats screen: its page names. */
internal val UsageStatsScreen.searchSuggestions: () -> List<String>
    get() = this::pageNames
