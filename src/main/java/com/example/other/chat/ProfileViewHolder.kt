/*
 * Caches the views of a profile card row: avatar, name, country, age, description and gender icon,
 * along with the layouts that contain them. Every lookup is cast to a concrete type, so a missing
 * or mismatched view makes construction throw instead of leaving a null field.
 */
package com.example.other.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.other.R

class ProfileViewHolder(view: View): RecyclerView.ViewHolder(view) {
    /**
     * The view is fetched as a plain View and then cast, and a null result also throws because the
     * target type is non-null.
     */
    private val profileIcon = view.findViewById<View>(R.id.profile_icon) as ImageView
    private val profileName = view.findViewById<View>(R.id.profile_name) as TextView


    private val profileIconNameLayout = view.findViewById<View>(R.id.profile_icon_name_layout) as LinearLayout
    private val profileCountry = view.findViewById<View>(R.id.profile_country) as TextView
    private val ageLayout = view.findViewById<View>(R.id.age_layout) as LinearLayout
    private val girlAge = view.findViewById<View>(R.id.girl_age) as TextView
    private val profileDesc = view.findViewById<View>(R.id.profile_desc) as TextView
    private val gender = view.findViewById<View>(R.id.gender) as ImageView

    fun getAgeLayout() = ageLayout

    fun getGender() = gender

    fun getGirlAge() = girlAge

    fun getProfileCountry() = profileCountry

    fun getProfileDesc() = profileDesc

    fun getProfileIcon() = profileIcon

    fun getProfileIconNameLayout() = profileIconNameLayout

    fun getProfileName() = profileName
}
