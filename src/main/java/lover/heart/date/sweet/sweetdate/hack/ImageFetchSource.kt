package lover.heart.date.sweet.sweetdate.hack

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import lover.heart.date.sweet.sweetdate.App

/** Fetches a push's image through Glide on the subscribing thread; a failed fetch ends the stream with its error. */
class ImageFetchSource(private val imageUrl: String) : ObservableOnSubscribe<Bitmap> {
    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
        try {
            val bitmap = Glide.with(App.instance).asBitmap().load(imageUrl).submit().get()
            emitter.onNext(bitmap)
            emitter.onComplete()
        } catch (e: Exception) {
            emitter.tryOnError(e)
        }
    }
}
