package lover.heart.date.sweet.sweetdate.home

import com.example.config.base.BaseView

/** The home screen's view, told its presenter when the presenter is made. */
interface HomeView : BaseView<HomePresenter>

/** The home screen's presenter; [detach] lets go of the view. */
interface HomePresenter {
    fun detach()
}
