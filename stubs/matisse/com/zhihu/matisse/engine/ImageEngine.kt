// Stands in for Matisse's ImageEngine (com.zhihu.matisse.engine.ImageEngine): the loader Matisse's
// own grid draws thumbnails with. The system picker draws its own, so nothing is asked of it here.
package com.zhihu.matisse.engine

interface ImageEngine
