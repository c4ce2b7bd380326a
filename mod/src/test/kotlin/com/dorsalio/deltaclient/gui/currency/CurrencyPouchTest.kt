/*
 * Checks that the currency manifest and balance packets fill the pouch screen. The test names two
 * currencies, one with a symbol and one with none, then sends a balance for each. It opens
 * CurrencyPouchScreen and searches the rendered texts.
 */
package com.dorsalio.deltaclient.gui.currency

import com.dorsalio.deltaclient.network.currency.CurrencyBalanceUpdatePacket
import com.dorsalio.deltaclient.network.currency.CurrencyManifestPacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CurrencyPouchTest {
    @Test
    fun `the manifest and balance packets fill the pouch, which shows each balance`() {
        val host = StandInHost.start()
        host.deliver(CurrencyManifestPacket(listOf(CurrencyManifestPacket.Entry(1, "Pokédollars", "₽"), CurrencyManifestPacket.Entry(4, "Credits", null))))
        host.deliver(CurrencyBalanceUpdatePacket(1, 1234L))
        host.deliver(CurrencyBalanceUpdatePacket(4, 7L))
        host.client().method_1507(CurrencyPouchScreen(null))
        val texts = host.renderScreen().mapNotNull { it.text() }
        // Currency 1 has the symbol "₽", so 1234 is expected as "₽1,234" with a grouping comma;
        // currency 4 has a null symbol, so 7 is expected as a bare "7".
        assertTrue("₽1,234" in texts && "7" in texts, texts.toString())
        host.client().method_1507(null)
    }
}
