package lover.heart.date.sweet.sweetdate

import android.os.Bundle
import com.example.config.base.BaseActivity

/** The home screen after the landing and the guide. */
class HomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }
}
