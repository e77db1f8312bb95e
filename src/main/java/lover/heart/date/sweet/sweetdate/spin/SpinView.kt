/*
 * Spin screen contract; the presenter sets itself here and pushes GirlList results through both
 * methods.
 */
package lover.heart.date.sweet.sweetdate.spin

import com.example.config.base.BaseView
import com.example.config.model.GirlList

interface SpinView : BaseView<SpinPresenter> { // 宣告轉盤視圖介面

    fun showGirls(girlList: GirlList)//顯示女孩列表

    fun showGirl(girlList: GirlList)//顯示單個女孩
}
