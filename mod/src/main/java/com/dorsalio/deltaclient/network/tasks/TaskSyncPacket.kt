/*
 * Sends the whole task list as one payload. Each task is written as its id followed by a nested
 * list of objectives, and each objective as a description and two ints. decode rebuilds SyncedTask
 * and SyncedObjective with the same nesting and order, so any field change must be made in both
 * encode and decode.
 */
package com.dorsalio.deltaclient.network.tasks

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

class TaskSyncPacket(val tasks: List<SyncedTask>) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        val ID: class_8710.class_9154<TaskSyncPacket> = class_8710.class_9154(modResource("task_sync"))

        val CODEC: class_9139<class_2540, TaskSyncPacket> = object : class_9139<class_2540, TaskSyncPacket> {
            override fun encode(buf: class_2540, packet: TaskSyncPacket) {
                // For example, one task with two objectives is written as the outer list, then the
                // task id, then the inner list holding two description, current, target groups.
                buf.method_34062(packet.tasks) { b, task ->
                    b.method_10814(task.taskId)
                    b.method_34062(task.objectives) { b2, obj ->
                        b2.method_10814(obj.description)
                        b2.method_53002(obj.current)
                        b2.method_53002(obj.target)
                    }
                }
            }

            override fun decode(buf: class_2540): TaskSyncPacket {
                // The inner list is fully read for each task before the next task's id, mirroring
                // encode.
                val tasks = buf.method_34066 { b ->
                    val taskId = b.method_19772()
                    val objectives = b.method_34066 { b2 ->
                        SyncedObjective(
                            description = b2.method_19772(),
                            current = b2.readInt(),
                            target = b2.readInt()
                        )
                    }
                    SyncedTask(taskId, objectives)
                }
                return TaskSyncPacket(tasks)
            }
        }
    }
}
