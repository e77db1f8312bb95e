package lover.heart.date.sweet.sweetdate.meet.recommend

import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.example.config.config.IntFlags
import com.example.config.model.Girl

/** Tells RecommendAdapter's rows apart: a banner row or a girl's card. */
class RecommendGirlAdapter : BaseMultiTypeDelegate<Girl>() {
    override fun getItemType(data: List<Girl>, position: Int): Int =
        if (data[position].isBanner) IntFlags.ITEM_TYPE_BANNER else IntFlags.ITEM_TYPE_NORMAL
}
