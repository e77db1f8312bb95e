package com.example.config.model

/** An IM broadcast of a room: the event [type] and its [data]. */
class IMCommonModel<T>(var type: String?, var data: T)
