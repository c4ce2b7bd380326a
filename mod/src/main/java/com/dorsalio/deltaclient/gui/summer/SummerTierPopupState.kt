package com.dorsalio.deltaclient.gui.summer

import com.dorsalio.deltaclient.gui.seasonal.SeasonalTierPopupState

/**
 * Summer singleton of the shared [SeasonalTierPopupState]; all behaviour lives in the parent class.
 */
object SummerTierPopupState : SeasonalTierPopupState()
