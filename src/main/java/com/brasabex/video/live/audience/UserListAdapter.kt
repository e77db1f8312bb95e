/*
 * Fills each list row from a UserInfo: name, country, age, and an avatar loaded with Glide, which
 * shows boy1 while loading and on error. The role badge is hidden when showType is null or empty.
 * Otherwise the badge shows the showType text, using the host background when showType equals
 * RoleKeys.host and the user background for any other value.
 */
package com.brasabex.video.live.audience

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.config.RoleKeys
import com.example.config.model.liveroom.UserInfo
import com.example.other.R

class UserListAdapter @JvmOverloads constructor
    (layoutResId: Int, data: MutableList<UserInfo>?) :
    BaseQuickAdapter<UserInfo, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: UserInfo) {
        holder.setText(R.id.name_tv, item.nickname)
        holder.setText(R.id.area_tv, item.country)
        holder.setText(R.id.sex_tv, item.age.toString())

        Glide.with(context).load(item.avatar).placeholder(R.drawable.boy1)
            .error(R.drawable.boy1).into(holder.getView<ImageView>(R.id.header))

        if (item.showType.isNullOrEmpty()) {
            holder.getView<View>(R.id.user_type).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.user_type).visibility = View.VISIBLE
            if (item.showType == RoleKeys.host) {
                holder.setBackgroundResource(R.id.user_type, R.drawable.live_room_host_type_bg)
            } else {
                holder.setBackgroundResource(R.id.user_type, R.drawable.live_room_user_type_bg)
            }
            holder.setText(R.id.user_type, item.showType)
        }

        // vip is nullable. Only an explicit true shows the icon, so null hides it just like false.
        holder.getView<ImageView>(R.id.icon_vip).visibility =
            if (item.vip == true) View.VISIBLE else View.GONE

    }


}
