/*
 * Radio-group listener that writes the chosen report reason into a shared Ref holder, so code
 * holding the same ObjectRef reads the latest choice.
 */
package com.example.other.chat.detail

import android.widget.RadioGroup
import com.example.other.R
import kotlin.jvm.internal.Ref

internal class ReportReasonListener(private val reason: Ref.ObjectRef<String>) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId == R.id.sexy) {
            reason.element = "sexy"
        } else if (checkedId == R.id.religion) {
            reason.element = "religion"
        } else if (checkedId == R.id.violence) {
            reason.element = "violence"
        } else if (checkedId == R.id.fake) {
            reason.element = "fake"
        } else {
            // Any other id, including -1 when the selection is cleared, maps to other.
            reason.element = "other"
        }
    }
}
