/*
 * Picks the concrete detail model for a JSON object from its "__typename" field and hands the
 * actual field mapping to a Gson instance. GsonProvider registers this class for the exact
 * DetailModel type only, so the subtype parses through that Gson do not come back here.
 */
package com.example.config.net

import android.text.TextUtils
import com.example.config.CommonConfig
import com.example.config.model.DetailModel
import com.example.config.model.PicSlideCarDetailModel
import com.example.config.model.VideoDetailModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class DetailDeserializer internal constructor() : JsonDeserializer<DetailModel>{
    override fun deserialize(
        json: JsonElement?,
        type: Type,
        context: JsonDeserializationContext
    ): DetailModel? {
        // A null element yields null instead of a model.
        json?.let {
            val jsonObject = json.asJsonObject
            val resout = jsonObject.get("__typename")
            val str = resout.asString
            var resolvedClass: Class<out DetailModel>? = DetailModel::class.java
            if (!TextUtils.isEmpty(str))
            // For example, "GraphSidecar" gives a PicSlideCarDetailModel, while "GraphImage", any
            // other name or an empty name all end up as a plain DetailModel.
            when(str){
                "GraphVideo"->{
                    resolvedClass = VideoDetailModel::class.java
                    return GsonProvider.getGson().fromJson(json, resolvedClass!!) as VideoDetailModel
                }
                "GraphSidecar"->{
                    resolvedClass = PicSlideCarDetailModel::class.java
                    return GsonProvider.getGson().fromJson(json, resolvedClass!!) as PicSlideCarDetailModel
                }
                "GraphImage"->{
                    return CommonConfig.getInstance().gson!!.fromJson(json, resolvedClass!!) as DetailModel
                }
            }
            // The base type is parsed by the plain Gson; the registered adapter would call back here without end.
            return CommonConfig.getInstance().gson!!.fromJson(json, resolvedClass!!) as DetailModel
        }
        return null
    }

}
