/*
 * Process-wide singleton that gives Halloween its own SeasonalTierPopupState instance.
 */
package com.dorsalio.deltaclient.gui.halloween

import com.dorsalio.deltaclient.gui.seasonal.SeasonalTierPopupState

object HalloweenTierPopupState : SeasonalTierPopupState()
