/*
 * Serializes and parses one quest card for the team encoding in EntralinkQuestStatePacket.
 * writeQuest emits id, title, description, objectives, rewards, then the completed and claimed
 * flags, and readQuest consumes them in that exact order.
 */
package com.dorsalio.deltaclient.network.entralinkfactions

import net.minecraft.class_2540

object EntralinkQuestWire {
    fun writeQuest(buffer: class_2540, quest: EntralinkQuestCard) {
        buffer.method_10814(quest.id)
        buffer.method_10814(quest.title)
        buffer.method_10814(quest.description)
        buffer.method_34062(quest.objectives) { buf, objective ->
            buf.method_10814(objective.description)
            // Progress values are sent as VarInts, so negatives are clamped to zero
            buf.method_10804(objective.current.coerceAtLeast(0))
            // A current of -3 against a target of 5 therefore arrives as 0 of 5.
            buf.method_10804(objective.target.coerceAtLeast(0))
        }
        buffer.method_34062(quest.rewards) { buf, reward ->
            buf.method_10814(reward.label)
            buf.method_10814(reward.itemId)
        }
        buffer.method_52964(quest.completed)
        buffer.method_52964(quest.claimed)
    }

    fun readQuest(buffer: class_2540): EntralinkQuestCard =
        EntralinkQuestCard(
            id = buffer.method_19772(),
            title = buffer.method_19772(),
            description = buffer.method_19772(),
            objectives = buffer.method_34066 {
                // Constructor arguments evaluate left to right, so these reads match the
                // description, current, target write order.
                EntralinkQuestObjective(it.method_19772(), it.method_10816(), it.method_10816())
            },
            rewards = buffer.method_34066 {
                EntralinkQuestReward(it.method_19772(), it.method_19772())
            },
            completed = buffer.readBoolean(),
            claimed = buffer.readBoolean(),
        )
}
