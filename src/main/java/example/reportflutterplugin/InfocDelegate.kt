/*
 * Abstract hooks a host supplies: report everything, channel name, app name.
 */
package example.reportflutterplugin

abstract class InfocDelegate() {
    abstract fun reportAll()
    abstract fun getChannel(): String
    abstract fun getAppName(): String
}
