/*
 * Turns touch batches into a combined zoom and rotate gesture. Positions are kept by contact id in
 * insertion order. When no gesture runs, the first two tracked contacts start one on the target
 * under their midpoint. Each later batch sends the scale against the starting distance and the
 * summed rotation. The gesture ends when either contact lifts or vanishes, or when the target
 * becomes unavailable. Positions are updated before the branch and lifted ids removed after it, so
 * each batch sees its own moves.
 */
package no.callelor.arcgis.jvm.gesture.windows

import java.util.LinkedHashMap
import kotlin.math.atan2
import kotlin.math.hypot
import no.callelor.arcgis.jvm.gesture.GesturePhase
import no.callelor.arcgis.jvm.gesture.GestureMath

class TwoFingerGesture(
    private val targetAt: (windowX: Double, windowY: Double) -> GestureTarget?,
) {

    private val contactPositions = LinkedHashMap<Int, Pair<Double, Double>>()
    private var activeState: TwoFingerState? = null

    /**
     * Set true, this blocks any new gesture until every contact has lifted.
     */
    private var gestureStarted = false

    fun onContacts(contacts: List<TouchContact>) {
        // A new primary contact going down ends any gesture and clears all tracked positions
        // first.
        if (contacts.any { it.isDown() && it.isPrimary() }) reset()

        contacts.filterNot { it.isUp() }.forEach { contactPositions[it.id] = it.x to it.y }
        val upIds = contacts.filter { it.isUp() }.map { it.id }.toSet()

        val current = activeState
        when {
            current != null && (upIds.contains(current.firstId) || upIds.contains(current.secondId)
                || !contactPositions.containsKey(current.firstId)
                || !contactPositions.containsKey(current.secondId)) -> {
                // Ending here leaves gestureStarted false, so remaining contacts may pair up in a
                // later batch.
                finish(current)
            }
            current != null && !current.target.isAvailable() -> {
                finish(current)
                // Blocks restarting with the fingers still down.
                gestureStarted = true
            }
            current != null -> {
                val first = contactPositions.getValue(current.firstId)
                val second = contactPositions.getValue(current.secondId)
                val anchor = current.target.hitTest((first.first + second.first) / 2.0,
                    (first.second + second.second) / 2.0)
                val angle = angleDegrees(first, second)
                // Each batch's angle change passes through normalizeAngle and is added to the
                // running offset.
                current.rotationOffset += GestureMath.normalizeAngle(angle - current.angle)
                current.angle = angle
                current.anchor = anchor
                // Starting distance 100 and now 150 gives scale 1.5. Flooring at 1.0 keeps
                // coincident contacts from giving zero.
                val distance = distance(first, second).coerceAtLeast(1.0)
                val scale = distance / current.initialDistance
                current.target.host.onZoom(GesturePhase.Update, scale, anchor.x, anchor.y, fromFeedback = true)
                current.target.host.onRotate(GesturePhase.Update, current.rotationOffset, anchor.x, anchor.y, fromFeedback = true)
            }
            // No start while blocked, with fewer than two contacts, or while any contact lifts in
            // this batch.
            gestureStarted || contactPositions.size < 2 || upIds.isNotEmpty() -> {}
            else -> {
                // The map keeps insertion order, so these are the two earliest tracked contacts.
                val ids = contactPositions.keys.take(2)
                val first = contactPositions.getValue(ids[0])
                val second = contactPositions.getValue(ids[1])
                val anchorWindowX = (first.first + second.first) / 2.0
                val anchorWindowY = (first.second + second.second) / 2.0
                val target = targetAt(anchorWindowX, anchorWindowY)
                if (target == null) {
                    // No target under the midpoint: this set of touches is ignored until all lift.
                    gestureStarted = true
                } else {
                    val anchor = target.hitTest(anchorWindowX, anchorWindowY)
                    activeState = TwoFingerState(
                        target = target,
                        firstId = ids[0],
                        secondId = ids[1],
                        initialDistance = distance(first, second).coerceAtLeast(1.0),
                        angle = angleDegrees(first, second),
                        anchor = anchor,
                    )
                    target.host.onZoom(GesturePhase.Begin, 1.0, anchor.x, anchor.y, fromFeedback = true)
                    target.host.onRotate(GesturePhase.Begin, 0.0, anchor.x, anchor.y, fromFeedback = true)
                }
            }
        }
        upIds.forEach { contactPositions.remove(it) }
        if (contactPositions.isEmpty()) gestureStarted = false
    }

    fun cancel() {
        // reset would also finish, but activeState is already null by then, so End goes out once.
        activeState?.let(::finish)
        reset()
    }

    private fun reset() {
        activeState?.let(::finish)
        contactPositions.clear()
        gestureStarted = false

    }

    /**
     * Clearing activeState first means a re-entrant call sees no gesture. End reports scale 1.0
     * and the last rotation offset.
     */
    private fun finish(state: TwoFingerState) {
        activeState = null
        state.target.host.onZoom(GesturePhase.End, 1.0, state.anchor.x, state.anchor.y, fromFeedback = true)
        state.target.host.onRotate(GesturePhase.End, state.rotationOffset, state.anchor.x, state.anchor.y, fromFeedback = true)
    }

    private fun distance(a: Pair<Double, Double>, b: Pair<Double, Double>): Double =
        hypot(b.first - a.first, b.second - a.second)

    /**
     * Result lies between -180 and 180. From (0,0) to (0,10) it gives 90.
     */
    private fun angleDegrees(a: Pair<Double, Double>, b: Pair<Double, Double>): Double =
        Math.toDegrees(atan2(b.second - a.second, b.first - a.first))

}
