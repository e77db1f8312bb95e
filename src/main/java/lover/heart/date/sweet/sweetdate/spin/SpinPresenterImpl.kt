/*
 * Runs the spin screen. Construction links the presenter to its SpinView, and loadGirls fetches
 * through GirlRepository and caches the result for showCurrentGirl. Coin checks compare
 * CommonConfig's quota against the spin cost. Free spins are counted in SpUtils under spinCountKey
 * and checked against the getCnt10 limit.
 */
package lover.heart.date.sweet.sweetdate.spin

import com.example.config.CommonConfig
import com.example.config.SpUtils
import com.example.config.TimeUtils
import com.example.config.config.AppConfigKeys
import com.example.config.model.GirlList

class SpinPresenterImpl(
    repository: GirlRepository,
    view: SpinView
) : SpinPresenter {
    var currentGirlList: GirlList? = null
    val view: SpinView // 宣告轉盤視圖
    private val repository // 宣告數據倉庫
            : GirlRepository

    init {
        this.view = view // 設置轉盤視圖
        this.repository = repository // 設置數據倉庫
        // Done in init, so constructing the presenter is enough to connect it to the view.
        this.view.presenter = this // 設置轉盤 Presenter
    }


    override fun loadGirls() {
        System.out.println("aaaaaaaa===========")
        repository.loadGirls(object : GirlRepository.Callback {
            override fun onGirlsLoaded(girls: GirlList) {
                System.out.println("=====success======")
                var count=girls.count
                System.out.println(count)
                System.out.println("===========")
                // Stays null until a load succeeds; before that, showCurrentGirl shows nothing.
                currentGirlList = girls
                view.showGirls(girls) // 顯示女孩列表
            }
        })
    }

    override fun hasEnoughCoins(): Boolean {

        // The check is read before deducting; only a spin that passes it is paid.
        val hasEnough = CommonConfig.instance.getQuotaUsed() >= CommonConfig.instance.getSpinCost()
        if (hasEnough) CommonConfig.instance.deductForPage("coinsPerSpin") // 扣除金幣
        return hasEnough // 返回是否有足夠金幣
    }
    override fun recordSpin() {  // 紀錄轉盤次數
        // A missing key reads as 0, so the first recorded spin stores 1.
        val spiessn = SpUtils.getInstances().getInt(AppConfigKeys.spinCountKey, 0)
        SpUtils.getInstances().putInt2(AppConfigKeys.spinCountKey, spiessn + 1) // 增加轉盤次數並儲存
    }

    override fun showCurrentGirl() {
        currentGirlList?.let { view.showGirl(it) } // 顯示當前女孩列表
    }

    /**
     * Same comparison as hasEnoughCoins but without deducting, so it can be asked repeatedly.
     */
    override fun hasCoinsForSpin(): Boolean {
        return CommonConfig.instance.getQuotaUsed() >= CommonConfig.instance.getSpinCost() // 返回是否有轉盤所需金幣
    }

    override fun isFreeSpinAvailable(): Boolean {
        val spiessn =  SpUtils.getInstances().getInt(AppConfigKeys.spinCountKey, 0)
        val limit = CommonConfig.instance.getCnt10()
        // Example: with a limit of 3, counts 0 to 2 return true; at 3 or more, the result depends
        // only on midnightMillis being -1L.
        if (spiessn >= limit) //免費次數已用完
        {
            return TimeUtils.midnightMillis ==-1L // 返回是否有免費轉盤次數
        }
        return true// 返回是否有免費轉盤次數
    }
}
