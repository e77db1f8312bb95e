/*
 * Receives the area list fetched for the region picker and passes it to the dialog's updateAreas,
 * ignoring empty lists; subscription, errors and completion do nothing.
 */
package lover.heart.date.sweet.sweetdate.meet

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import ui.area.AreaListDialogFragment

class AreaListObserver(private val dialog: AreaListDialogFragment) :
    Observer<List<String>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(areaList: List<String>) {
        if (areaList.isNotEmpty()) {
            dialog.updateAreas(areaList)
        }
    }


    override fun onError(e: Throwable) {
    }


    override fun onComplete() {
    }
}
