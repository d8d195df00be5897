/*
 * onMethodCall decodes arguments with Codec and answers status checks at once. requestPermissions
 * stores its Result and groups, then asks the activity for the missing Android permissions, and
 * onRequestPermissionsResult later maps the answers back to each group. Only one request can be
 * pending, because pendingResult holds the single outstanding Result until the matching answer
 * arrives.
 */
package permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import permission.codec.Codec
import permission.codec.PermissionHelper
import permission.data.PermissionGroup
import permission.data.PermissionStatus

/**
 * On CHANNEL, "checkPermissionStatus" takes one group in JSON and answers its status in JSON;
 * "requestPermissions" takes a JSON array of groups and, once the activity's permission request
 * is answered, the JSON map of group to status.
 */
class PermissionPlugin private constructor(private val registrar: PluginRegistry.Registrar)
    : MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener {

    companion object {
        private const val CHANNEL = "flutter.baseflow.com/permissions/methods"
        private const val REQUEST_CODE = 0x2401

        fun getPluginKey(): String = PermissionPlugin::class.java.name

        /**
         * The same instance serves the channel and the permission result callback, so both see the
         * same pendingResult.
         */
        fun register(registrar: PluginRegistry.Registrar) {
            val plugin = PermissionPlugin(registrar)
            MethodChannel(registrar.messenger(), CHANNEL).setMethodCallHandler(plugin)
            registrar.addRequestPermissionsResultListener(plugin)
        }
    }

    private var pendingResult: MethodChannel.Result? = null
    /**
     * The groups of the pending request, kept so that the answer covers every group the caller
     * passed.
     */
    private var pendingGroups: Array<PermissionGroup> = emptyArray()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "checkPermissionStatus" -> result.success(Codec.encodeStatus(statusOf(Codec.decodeGroup(call.arguments))))
                "requestPermissions" -> request(Codec.decodeGroups(call.arguments), result)
                else -> result.notImplemented()
            }
        } catch (e: RuntimeException) {
            // Missing arguments, malformed JSON or an unknown group name
            result.error("ERROR_INVALID_ARGUMENTS", e.toString(), null)
        }
    }

    /** The Android permissions of a group; notification has none to ask for at runtime. */
    private fun permissionsOf(group: PermissionGroup): List<String> = when (group) {
        PermissionGroup.CAMERA -> listOf(Manifest.permission.CAMERA)
        PermissionGroup.LOCATION -> listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        PermissionGroup.MICROPHONE -> listOf(Manifest.permission.RECORD_AUDIO)
        PermissionGroup.SENSORS -> listOf(Manifest.permission.BODY_SENSORS)
        PermissionGroup.STORAGE -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionGroup.NOTIFICATION -> emptyList()
    }

    private fun statusOf(group: PermissionGroup): PermissionStatus {
        val granted = if (group == PermissionGroup.NOTIFICATION) {
            PermissionHelper.hasNotificationPermission(registrar.context())
        } else {
            // A group counts as granted only when every one of its permissions is: LOCATION with
            // fine granted and coarse denied is DENIED.
            permissionsOf(group).all {
                ContextCompat.checkSelfPermission(registrar.context(), it) == PackageManager.PERMISSION_GRANTED
            }
        }
        return if (granted) PermissionStatus.GRANTED else PermissionStatus.DENIED
    }

    private fun request(groups: Array<PermissionGroup>, result: MethodChannel.Result) {
        if (pendingResult != null) {
            result.error("ERROR_ALREADY_REQUESTING_PERMISSIONS", "A request for permissions is already running", null)
            return
        }
        // Only the permissions of groups not yet granted are asked: for CAMERA already granted and
        // STORAGE denied, the dialog lists just the two storage permissions.
        val asked = groups.filter { statusOf(it) != PermissionStatus.GRANTED }.flatMap { permissionsOf(it) }
        if (asked.isEmpty()) {
            // With nothing to ask, the answer comes at once and the activity is not involved.
            result.success(Codec.encodeResults(groups.associateWith { statusOf(it) }))
            return
        }
        pendingResult = result
        pendingGroups = groups
        // distinct() drops repeats, such as those from a group passed twice.
        ActivityCompat.requestPermissions(registrar.activity(), asked.distinct().toTypedArray(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        val result = pendingResult
        // Returning false leaves other request codes, or an answer with no pending call, to other
        // listeners.
        if (requestCode != REQUEST_CODE || result == null) {
            return false
        }
        // Cleared before answering, so a new requestPermissions call is accepted from here on.
        pendingResult = null
        val answered = permissions.indices.associate { permissions[it] to grantResults[it] }
        val results = pendingGroups.associateWith { group ->
            val asked = permissionsOf(group).filter { it in answered }
            when {
                // Groups with nothing in this answer, such as NOTIFICATION, a group that was
                // already granted, or every group when the answer arrives with no permissions, are
                // checked again live.
                asked.isEmpty() -> statusOf(group)
                asked.all { answered[it] == PackageManager.PERMISSION_GRANTED } -> PermissionStatus.GRANTED
                else -> PermissionStatus.DENIED
            }
        }
        result.success(Codec.encodeResults(results))
        return true
    }
}
