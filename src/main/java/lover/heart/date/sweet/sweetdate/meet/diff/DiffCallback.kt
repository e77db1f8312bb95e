package lover.heart.date.sweet.sweetdate.meet.diff

import androidx.recyclerview.widget.DiffUtil

import com.example.config.model.Girl

class DiffCallback(
    private val olddatas: List<Girl>,
    private val newDatas: List<Girl>
) : DiffUtil.Callback() {

    /**
     * Matches only when both sides carry a non-null authorId and girlOnlineStatus and agree on
     * authorId, living and status. Any null makes a row unequal even to itself.
     */
    fun Girl.sameGirl(other: Any?): Boolean {
        val or = other as? Girl ?: return false
        if (or.authorId == null || this.authorId == null) return false
        if (or.girlOnlineStatus == null || this.girlOnlineStatus == null) return false
        return or.authorId == this.authorId && or.living == this.living && or.girlOnlineStatus == this.girlOnlineStatus
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return olddatas[oldItemPosition].sameGirl(newDatas[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Compares the name and the first avatar the row shows, so a change in either rebinds
        // the row. A new status or living flag makes the row a remove plus insert instead.
        val old = olddatas[oldItemPosition]
        val new = newDatas[newItemPosition]
        return old.nickname == new.nickname && old.avatarList?.firstOrNull()?.url == new.avatarList?.firstOrNull()?.url

    }

    override fun getNewListSize(): Int {
        return newDatas.size
    }

    override fun getOldListSize(): Int {
        return olddatas.size
    }
}
