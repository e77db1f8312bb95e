// Stands in for the server's profile read (GET buggyjs/profile): the profile that POST profile saved for the
// requesting device.
package standin.server

import com.google.gson.JsonObject

object ProfileArea : Area {
    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? = when (key) {
        "GET profile" -> {
            val device = StandInServer.deviceOf(req)
            val profile = device?.let { state.profiles[it] }
            when {
                device == null -> StandInServer.answer(400, "deviceId is required")
                profile == null -> StandInServer.answer(404, "no profile for this device")
                else -> StandInServer.answer(0, "ok", JsonObject().apply {
                    addProperty("nickname", profile.nickname)
                    addProperty("avatar", profile.avatar)
                    addProperty("gender", profile.gender)
                })
            }
        }
        else -> null
    }
}
