package no.callelor.arcgis.jvm.contracts

interface Provider {
    fun getHandle(): Handle
}
