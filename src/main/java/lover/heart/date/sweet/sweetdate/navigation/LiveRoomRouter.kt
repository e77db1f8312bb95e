package lover.heart.date.sweet.sweetdate.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.example.config.model.Girl
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.other.liveroom.LiveRoomActivity

/**
 * Opens the live room ([LiveRoomActivity]): from a live girl (her room is found by her udid)
 * or from a recommended room (by its room id and mode; 0 when unknown). The room screen reads the extras named here.
 */
object LiveRoomRouter {
    const val KEY_STREAMER_UDID = "live_streamer_udid"
    const val KEY_ROOM_ID = "live_room_id"
    const val KEY_ROOM_TYPE = "live_room_type"
    const val KEY_SOURCE = "live_source"

    /** A live girl's room, from the recommend lists. */
    fun openLiveRoom(girl: Girl, context: Context, source: String?) {
        start(context, girl.udid, 0, null, source)
    }

    /** A room of a list or a link (bus post OPEN_LIVE_ROOM_ACTIVITY). */
    fun openLiveRoom(item: LiveRecommendItem?, context: Context, source: String?) {
        enterRoom(item, context, source)
    }

    /** A room of the party list. */
    fun enterRoom(item: LiveRecommendItem?, context: Context, source: String?) {
        item ?: return
        start(context, item.streamerInfo?.udid, item.roomInfo?.roomId ?: 0, item.roomInfo?.roomType, source)
    }

    private fun start(context: Context, udid: String?, roomId: Int, roomType: String?, source: String?) {
        val intent = Intent(context, LiveRoomActivity::class.java)
            .putExtra(KEY_STREAMER_UDID, udid)
            .putExtra(KEY_ROOM_ID, roomId)
            .putExtra(KEY_ROOM_TYPE, roomType)
            .putExtra(KEY_SOURCE, source)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
