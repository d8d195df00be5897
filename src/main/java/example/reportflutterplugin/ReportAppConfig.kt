/*
 * Immutable settings for the cloud-config library (product and channel names) and the reporting
 * client (product id, public table, server URL, version byte defaulting to 1).
 */
package example.reportflutterplugin

data class ReportAppConfig(
        val cubeProductName: String,
        val cubeChanneld: String,
        val infocProductId: Int,
        val infocPublicTable: String,
        val infocServerUrl: String,
        val infocVer: Byte = 1
) {
    /**
     * Lists every property by name, one per field.
     */
    override fun toString(): String {
        return "ReportAppConfig(cubeProductName=$cubeProductName, cubeChanneld=$cubeChanneld, infocProductId=$infocProductId, infocPublicTable=$infocPublicTable, infocServerUrl=$infocServerUrl, infocVer=$infocVer)"
    }
}
