package com.example.config.model

/** Detail entry chosen by "__typename" in DetailDeserializer. */
open class DetailModel

class VideoDetailModel : DetailModel()

class PicSlideCarDetailModel : DetailModel()
