/*
 * Receives a broadcast and only logs it under its tag; the intent's contents are never read.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.config.Logger

class ShortCutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.log(TAG, "onReceive: ")
    }

    companion object {
        private const val TAG = "ortCutReceiver"
    }
}
