package no.callelor.arcgis.jvm

sealed class EditorEvent
