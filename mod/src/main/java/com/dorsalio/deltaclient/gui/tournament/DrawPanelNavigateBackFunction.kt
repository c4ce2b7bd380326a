/*
 * A no-argument function object whose invocation just calls navigateBackOrClose on the held
 * screen.
 */
package com.dorsalio.deltaclient.gui.tournament

private class DrawPanelNavigateBackFunction(val screen: TournamentScreen) : () -> Unit {
                    override operator fun invoke() {
                        screen.navigateBackOrClose()
                    }
                }
