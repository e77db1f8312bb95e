/*
 * Receives the alarm set by AlarmService and starts that service again, which closes the repeat
 * loop.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.example.config.Logger

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.log(TAG, "onReceive: ")
        val intent = Intent(context, AlarmService::class.java)
        // From Android O a background start must go through startForegroundService, and
        // AlarmService answers it by calling startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    companion object {
        private const val TAG = "lover.heart.date.sweet.sweetdate.hack.AlarmReceiver"
    }
}
