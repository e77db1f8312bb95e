/*
 * Single shared holder that fetches a batch of girls from ApiService and keeps the items in
 * pendingGirls. The caller's Callback fires only when a response arrives with a non-null itemList.
 * Errors and completion trigger nothing, so no callback follows a failed request.
 */
package lover.heart.date.sweet.sweetdate.spin

import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.ApiService
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.LinkedList

class GirlRepository {
    /**
     * Replaced by a new list on each successful response rather than appended to; anyone holding
     * the old reference keeps the previous items.
     */
    var pendingGirls = LinkedList<Girl>()


    // 去得夥伴回調接口
    interface Callback {
        fun onGirlsLoaded(girls: GirlList) // 去得夥伴完成
    }

    fun loadGirls(param: Callback) {
        // Passes 0 and 3 to fetchGirls. Each onNext both refreshes pendingGirls and notifies the
        // caller.
        ApiService.fetchGirls(0, 3, object : Observer<GirlList> {
            override fun onSubscribe(disposable: Disposable) {

            }

            override fun onNext(girls: GirlList) {

                if (girls.itemList != null) {
                    pendingGirls = LinkedList(girls.itemList)
                    if (param != null) param.onGirlsLoaded(girls) // 去得夥伴完成
                }
            }
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }

    companion object {
        private var repositoryInstance: GirlRepository? = null

        // 取得單例實例，首次使用時建立
        val instance: GirlRepository
            get() {
                var repository = repositoryInstance
                if (repository == null) {
                    repository = GirlRepository()
                    repositoryInstance = repository
                }
                return repository
            }
    }
}
