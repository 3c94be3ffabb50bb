package no.callelor.arcgis.jvm.gesture.windows

import java.awt.event.HierarchyBoundsAdapter
import java.awt.event.HierarchyEvent

/** Fires [callback] when an ancestor of the map is moved or resized. */
internal class AncestorBoundsListener(private val callback: () -> Unit) : HierarchyBoundsAdapter() {
    /**
     * An ancestor move shifts the map on screen without firing componentMoved on the map itself.
     */
    override fun ancestorMoved(e: HierarchyEvent) = callback()

    override fun ancestorResized(e: HierarchyEvent) = callback()
}
