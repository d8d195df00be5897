/*
 * Converts between JSON text and permission data through one Gson instance shared by the companion
 * object. Decoders parse whatever string the argument's toString() returns. Encoders write a
 * single status, or a map from group to status, as JSON.
 */
package permission.codec

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import permission.data.PermissionGroup
import permission.data.PermissionStatus

class Codec {

    companion object Converter {

        /**
         * With complex map key serialization enabled, a map whose keys Gson would write as objects
         * or arrays is encoded as an array of key-value pairs instead of a JSON object.
         */
        private val gson: Gson = GsonBuilder()
                .enableComplexMapKeySerialization()
                .create()

        fun decodeGroup(arguments: Any): PermissionGroup {
            // Text that is not valid JSON makes Gson throw instead of returning a group.
            return gson.fromJson(arguments.toString(), PermissionGroup::class.java)
        }

        fun decodeGroups(arguments: Any): Array<PermissionGroup> {
            val permissionGroupsType: Type = PermissionGroupArrayType()
                    .type
            return gson.fromJson(arguments.toString(), permissionGroupsType)
        }

        fun encodeStatus(permissionStatus: PermissionStatus): String {
            return gson.toJson(permissionStatus)
        }

        fun encodeResults(permissionResults: Map<PermissionGroup, PermissionStatus>): String {
            return gson.toJson(permissionResults)
        }

        // Keeps the generic array type available to Gson at runtime
        private class PermissionGroupArrayType : TypeToken<Array<PermissionGroup>>()

    }

}
