/*
 * Gson type token capturing the generic IMCommonModel<IMLiveRoomData> type for deserialization.
 */
package com.example.other.liveroom

import com.example.config.model.IMCommonModel
import com.example.config.model.liveroom.IMLiveRoomData
import com.google.gson.reflect.TypeToken

class IMLiveRoomDataToken : TypeToken<IMCommonModel<IMLiveRoomData>>()
