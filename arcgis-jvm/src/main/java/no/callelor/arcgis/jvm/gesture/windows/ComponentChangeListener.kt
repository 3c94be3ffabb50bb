package no.callelor.arcgis.jvm.gesture.windows

import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

/** Fires [callback] whenever the map component is resized, moved, shown or hidden. */
internal class ComponentChangeListener(private val callback: () -> Unit) : ComponentAdapter() {
    override fun componentResized(e: ComponentEvent) = callback()

    /**
     * Reports moves relative to the parent only; screen shifts caused by ancestor moves arrive
     * through AncestorBoundsListener instead.
     */
    override fun componentMoved(e: ComponentEvent) = callback()

    override fun componentShown(e: ComponentEvent) = callback()

    override fun componentHidden(e: ComponentEvent) = callback()
}
