/*
 * Binds itself to the given HomeView as its presenter when constructed.
 */
package lover.heart.date.sweet.sweetdate.home

class HomePresenterImpl(private val homeView: HomeView) : HomePresenter {
    init{
        homeView.presenter = this
    }


    override fun detach() {
    }
}
