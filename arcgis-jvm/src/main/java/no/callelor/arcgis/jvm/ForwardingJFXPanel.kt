/*
 * A Swing panel that embeds JavaFX and whose listener methods re-dispatch mouse events, other than
 * enter and exit, to its Swing parent. It also lets subclasses stop a primary click from taking
 * focus. It guards wheel handling against re-entry and sends repaints through the enclosing
 * layered pane when one exists.
 */
package no.callelor.arcgis.jvm

import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import java.awt.event.MouseWheelEvent
import java.awt.event.MouseWheelListener
import javafx.embed.swing.JFXPanel
import javax.swing.JLayeredPane
import javax.swing.SwingUtilities

/**
 * Forwards mouse events from the JFXPanel to its parent for all buttons.
 */
open class ForwardingJFXPanel : JFXPanel(), MouseListener, MouseMotionListener, MouseWheelListener {
    /**
     * Set for the duration of one wheel event, so a nested wheel event that arrives during
     * processWheelOnce is dropped instead of handled.
     */
    private var processingWheelEvent = false

    override fun mouseClicked(e: MouseEvent) {
        forwardToParent(e)
    }

    override fun mousePressed(e: MouseEvent) {
        forwardToParent(e)
    }

    override fun mouseReleased(e: MouseEvent) {
        forwardToParent(e)
    }

    override fun mouseEntered(e: MouseEvent) {
        forwardToParent(e)
    }

    override fun mouseExited(e: MouseEvent) {
        forwardToParent(e)
    }

    override fun mouseDragged(e: MouseEvent) {
        forwardToParent(e)
    }

    override fun mouseMoved(e: MouseEvent) {
        forwardToParent(e)
    }

    override fun mouseWheelMoved(e: MouseWheelEvent) {
        forwardToParent(e)
    }

    /**
     * When false, a primary click on an unfocused panel does not give it focus.
     */
    protected open fun allowsFocusOnClick(): Boolean = true

    override fun processMouseEvent(e: MouseEvent) {
        // Handle the press while temporarily non-focusable so the click does not take focus.
        if (e.id == MouseEvent.MOUSE_PRESSED &&
            e.button == MouseEvent.BUTTON1 &&
            isFocusable &&
            !hasFocus() &&
            !allowsFocusOnClick()
        ) {
            isFocusable = false
            // Focusability is restored in finally, so an exception during dispatch cannot leave
            // the panel permanently non-focusable.
            try {
                super.processMouseEvent(e)
            } finally {
                isFocusable = true
            }
            return
        }
        super.processMouseEvent(e)
    }

    protected final override fun processMouseWheelEvent(e: MouseWheelEvent) {
        if (processingWheelEvent) return
        processingWheelEvent = true
        try {
            processWheelOnce(e)
        } finally {
            processingWheelEvent = false
        }
    }

    /**
     * Subclasses override this hook instead of processMouseWheelEvent, which is final so that the
     * re-entry guard always applies.
     */
    protected open fun processWheelOnce(e: MouseWheelEvent) {
        super.processMouseWheelEvent(e)
    }

    /**
     * Redirects the repaint to the enclosing JLayeredPane, if there is one.
     */
    override fun repaint(tm: Long, x: Int, y: Int, width: Int, height: Int) {
        val paintLayer = SwingUtilities.getAncestorOfClass(JLayeredPane::class.java, this)
        if (paintLayer == null) {
            super.repaint(tm, x, y, width, height)
            return
        }

        // Converts coordinates into the pane's space. For example, a region at 10,10 in a panel
        // placed at 100,50 within the pane repaints at 110,60.
        val pt = SwingUtilities.convertPoint(this, x, y, paintLayer)
        paintLayer.repaint(tm, pt.x, pt.y, width, height)
    }

    private fun forwardToParent(e: MouseEvent) {
        when (e.id) {
            // Enter and exit events stop here; every other event, including wheel events, goes
            // unchanged to the parent.
            MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_EXITED -> return
            else -> parent.dispatchEvent(e)
        }
    }
}
