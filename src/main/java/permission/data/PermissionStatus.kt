/*
 * Gson reads and writes each status by its lowercase serialized name, so GRANTED appears as
 * "granted".
 */
package permission.data

import com.google.gson.annotations.SerializedName

enum class PermissionStatus {

    @SerializedName("unknown")
    UNKNOWN,

    @SerializedName("denied")
    DENIED,

    @SerializedName("disabled")
    DISABLED,

    @SerializedName("granted")
    GRANTED

}
