package example.reportflutterplugin.cube

import com.cloud.config.core.CloudDataCache

/**
 * Values of the cloud config ("cube") data.
 */
object CubeValues {

    /**
     * The value under functionType, section and key, of the fallback's type (Int, Long, Double or
     * Boolean; else a String); the fallback when there is none or it does not convert.
     */
    @JvmStatic
    fun get(functionType: Int, section: String, key: String, fallback: Any?): Any? {
        val value = CloudDataCache.getInstance().getString(functionType, section, key) ?: return fallback
        return try {
            when (fallback) {
                is Int -> value.toInt()
                is Long -> value.toLong()
                is Double -> value.toDouble()
                is Boolean -> value.toBooleanStrict()
                else -> value
            }
        } catch (e: IllegalArgumentException) {
            fallback
        }
    }
}
