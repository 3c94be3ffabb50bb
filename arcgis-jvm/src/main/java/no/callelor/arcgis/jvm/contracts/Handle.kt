/*
 * Declares Handle, an empty marker interface with no members.
 */
package no.callelor.arcgis.jvm.contracts

interface Handle
