package lover.heart.date.sweet.sweetdate.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.config.Logger

/**
 * Receives a broadcast and only logs that it arrived; neither the context nor the intent is read.
 */
class ShortCutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.log(TAG, "onReceive: ")
    }

    companion object {
        private const val TAG = "ShortCutReceiver"
    }
}
