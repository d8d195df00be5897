package permission.data

import com.google.gson.annotations.SerializedName

/**
 * The groups that PermissionPlugin maps to Android permissions. Serialized names fix the
 * lowercase JSON values, independent of constant names.
 */
enum class PermissionGroup {

    @SerializedName("camera")
    CAMERA,

    @SerializedName("location")
    LOCATION,

    @SerializedName("microphone")
    MICROPHONE,

    @SerializedName("sensors")
    SENSORS,

    @SerializedName("storage")
    STORAGE,

    @SerializedName("notification")
    NOTIFICATION

}
