/*
 * Lists the daycare operations a client can request; each DaycareActionPacket carries exactly one.
 */
package com.dorsalio.deltaclient.network.daycare

enum class DaycareAction {
    CLOSE, SELECT_PEN, PICK_PARENT, REMOVE_PARENT, COLLECT_EGG,
    OPEN_BACKPACK, COLLECT_ALL, LINK_PASTURE, UNLINK_PASTURE,
    BACKPACK_BACK, BACKPACK_PAGE,
    CLAIM_HATCHLING, CLAIM_ALL_HATCHLINGS, RELEASE_HATCHLING
}
