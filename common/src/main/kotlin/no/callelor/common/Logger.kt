/*
 * Maps each level method onto a java.util.logging Level and passes tag, message and optional
 * throwable to one private writer; log is an alias of info.
 */
package no.callelor.common

import java.util.logging.Level

/** The product's log, written through java.util.logging with the tag as the logger name. */
object Logger {
    /**
     * FINE falls below the default INFO threshold of java.util.logging, so debug lines appear only
     * when the configuration lowers it.
     */
    fun debug(tag: String, message: String, throwable: Throwable? = null) = write(Level.FINE, tag, message, throwable)

    fun info(tag: String, message: String, throwable: Throwable? = null) = write(Level.INFO, tag, message, throwable)

    fun warn(tag: String, message: String, throwable: Throwable? = null) = write(Level.WARNING, tag, message, throwable)

    fun error(tag: String, message: String, throwable: Throwable? = null) = write(Level.SEVERE, tag, message, throwable)

    fun log(tag: String, message: String, throwable: Throwable? = null) = write(Level.INFO, tag, message, throwable)

    private fun write(level: Level, tag: String, message: String, throwable: Throwable?) {
        // The tag is both logger name and source class, so levels can be set per tag.
        java.util.logging.Logger.getLogger(tag).logp(level, tag, null, message, throwable)
    }
}
