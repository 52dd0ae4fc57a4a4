// Stand-in for the live UI's room helpers (com.baijiayun.liveuibase.utils), not served.
@file:JvmName("UtilsKt")
package com.baijiayun.liveuibase.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.livecore.context.LiveRoom

/** A teacher or assistant, of the class or of a group. */
fun LiveRoom.isAdmin() = isTeacherOrAssistant || isGroupTeacherOrAssistant

/** Staff always; students unless the partner turned their drawing off. */
fun LiveRoom.isEnableDrawing() = isAdmin() || partnerConfig.studentDrawEnabled

/** Only the class's teacher or assistant starts the class, once. */
fun enableStartClass(liveRoom: LiveRoom) = liveRoom.isTeacherOrAssistant && !liveRoom.isClassStarted

/** A group's teacher or assistant while in the whole class's room. */
fun isGroupAuthInParentRoom(liveRoom: LiveRoom) = liveRoom.isGroupTeacherOrAssistant

/** A vertical LinearLayoutManager that survives data changed under a running layout. */
open class LinearLayoutWrapManager(context: Context?) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // the adapter changed while laying out; the next layout pass catches up
        }
    }
}
