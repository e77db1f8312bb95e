// Stands in for Matisse's GlideEngine (com.zhihu.matisse.engine.impl.GlideEngine): the Glide image
// engine handed to SelectionCreator.imageEngine.
package com.zhihu.matisse.engine.impl

import com.zhihu.matisse.engine.ImageEngine

class GlideEngine : ImageEngine
