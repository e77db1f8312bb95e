/*
 * Resolves which URL to show for an author's icon and loads it into an ImageView through
 * ImageLoader, walking a list of fallback URLs when loads fail. resolveIconUrl chooses between the
 * given URL, a URL held in memory in urlsById, a stored AuthorCache row less than an hour old, or
 * the newest entry in a per-id history, and starts preloadIcon for URLs it does not trust yet. A
 * successful preload writes the URL to urlsById and upserts the AuthorCache row, so later resolves
 * find it there first. The three load methods share one shape, and each attaches a listener that,
 * on failure, schedules the next list entry through the matching load method, or deletes the
 * author's row once the list is used up. One instance is shared through getInstance, and every
 * database access goes through the companion's authorCacheDao.
 */
package com.example.cache

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.example.config.App2
import com.example.config.BlurTransformation
import com.example.config.ImageLoadTracker
import com.example.config.ImageLoadTracker.ResultCallback
import com.example.config.ImageLoader
import com.example.config.Logger
import com.example.config.PhotoStorage
import com.example.config.R
import com.example.config.ThreadUtils
import com.example.config.TimeUtils
import com.example.config.model.AuthorCache
import com.example.config.model.AuthorCacheDao
import com.example.config.model.Girl.AvatarBean
import com.example.config.model.util.GreenDaoManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Utility for handling author icon URL caching and loading logic.
 */
class IconUrlCache {
    private val tag = "IconUtil"
    /**
     * Returned as the live map by getResolvedUrls, so callers share and may change its contents.
     */
    private val resolvedUrls = ConcurrentHashMap<String, String>()
    
    /**
     * Per author id, the URLs resolveIconUrl has seen while no AuthorCache row existed, in
     * first-seen order; the lists are only changed inside the synchronized resolveIconUrl.
     */
    private val urlHistory = ConcurrentHashMap<String, ArrayList<String>>()
    /**
     * Author id to the URL of its last successful preload; resolveIconUrl checks it before the
     * database.
     */
    private val urlsById = ConcurrentHashMap<String, String>()
    /**
     * Numeric author id to the last avatarList index that nextAvatarUrl handed out for it.
     */
    private val avatarIndexes = ConcurrentHashMap<Int, Int>()

    /**
     * Listener for loadIconFromUrls. It is inner so its retries call back into this instance's
     * loadIconFromUrls with the same view and options, moving one step along iconUrls per failure.
     * Example: iconUrls [u0, u1, u2] and u1 fails, so retryCount goes from 1 to 2 and u2 is loaded
     * after 100 ms; if u2 then fails, 3 is not below the size 3 and the author's cached row is
     * deleted.
     */
    inner class IconLoadListener(
        url: String,
        private val iconUrls: ArrayList<String>?,
        private val id: String?,
        private val view: ImageView,
        private val options: RequestOptions,
        private val options1: DrawableTransitionOptions,
        timestamp: Long = 0,
        requestId: String,
        callback: ResultCallback? = null
    ) : ImageLoadTracker(timestamp, requestId, callback) {
        // The position of this load's URL in iconUrls (0 when it is not there): a failure retries
        // the entry after it.
        private var retryCount = iconUrls?.indexOf(url)?.coerceAtLeast(0) ?: 0

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Logger.log("url,4-1", url.toString())
            retryCount++
            if (iconUrls != null && iconUrls.isNotEmpty() && iconUrls.size > retryCount) {
                val nextUrl = iconUrls[retryCount]
                // The retry builds a fresh request with its own listener, which finds its place in
                // iconUrls again from the URL it loads.
                ThreadUtils.postDelayed(RetryIconRunnable(nextUrl), 100)
                return super.onLoadFailed(e, model, target, isFirstResource)
            }

            // With no entry left, the author's stored row is removed through ThreadUtils.execute
            // rather than inside this callback, and returning false leaves the failure to the
            // target's usual handling.
            ThreadUtils.execute(Runnable { deleteAuthorCache(id) })
            return false
        }

        inner class RetryIconRunnable(private val nextUrl: String) : Runnable {
            override fun run() {
                loadIconFromUrls(
                    nextUrl,
                    id,
                    iconUrls,
                    view,
                    options,
                    options1
                )
            }
        }
    }

    /**
     * Listener for loadIcon. It follows the same retry walk as IconLoadListener, but over
     * avatarList entries, starting from the entry whose url equals requestId, which loadIcon sets
     * to the resolved URL.
     */
    inner class AvatarLoadListener(
        private val avatarList: ArrayList<AvatarBean>?,
        private val id: String?,
        private val view: ImageView,
        private val options: RequestOptions,
        private val options1: DrawableTransitionOptions,
        timestamp: Long = 0,
        requestId: String,
        callback: ResultCallback? = null
    ) : ImageLoadTracker(timestamp, requestId, callback) {
        // The position of this load's URL in avatarList (0 when it is not there).
        private var retryCount = avatarList?.indexOfFirst { it.url == requestId }?.coerceAtLeast(0) ?: 0

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            retryCount++
            if (avatarList != null && avatarList.isNotEmpty() && avatarList.size > retryCount) {
                val nextUrl = avatarList[retryCount].url
                // Schedules loadIcon for the next avatar; the new request gets its own
                // AvatarLoadListener, so the walk continues from there.
                ThreadUtils.postDelayed(RetryLoadRunnable(nextUrl), 100)
                return super.onLoadFailed(e, model, target, isFirstResource)
            }
            // Every remaining avatar has failed, so the author's first stored row is deleted away
            // from this callback and false is returned.
            ThreadUtils.execute(Runnable { deleteAuthorCache(id) })
            return false
        }

        inner class RetryLoadRunnable(private val nextUrl: String) : Runnable {
            override fun run() {
                loadIcon(
                    nextUrl,
                    id,
                    avatarList,
                    view,
                    options,
                    options1
                )
            }
        }
    }

    /**
     * Listener for loadIconWithCallback. It reports success to callback at once and failure only
     * when no avatar is left. The tracker receives callback2, which loadIconWithCallback leaves at
     * its null default; callback is kept apart and called here.
     */
    inner class CallbackLoadListener(
        private val callback: ResultCallback?,
        private val avatarList: ArrayList<AvatarBean>?,
        private val id: String?,
        private val view: ImageView,
        private val options: RequestOptions,
        private val options1: DrawableTransitionOptions,
        timestamp: Long = 0,
        requestId: String,
        callback2: ResultCallback? = null
    ) : ImageLoadTracker(timestamp, requestId, callback2) {
        private var retryCount = avatarList?.indexOfFirst { it.url == requestId }?.coerceAtLeast(0) ?: 0

        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // callback hears of success before the tracker's own handling runs.
            callback?.onSuccess()
            return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // This fires only once the list is used up; a retried failure reports later through
            // the retry's own listener.
            retryCount++
            if (avatarList != null && avatarList.isNotEmpty() && avatarList.size > retryCount) {
                // The runnable gets this listener and reads retryCount when it runs, after the
                // increment above.
                ThreadUtils.postDelayed(RetryCallbackRunnable(this), 100)
                return super.onLoadFailed(e, model, target, isFirstResource)
            }
            callback?.onFailure()
            ThreadUtils.execute(Runnable { deleteAuthorCache(id) })
            return false
        }

        inner class RetryCallbackRunnable(private val listener: CallbackLoadListener) : Runnable {
            override fun run() {
                // The !! relies on the runnable being posted only after the check that avatarList
                // is non-null and has an entry at retryCount.
                val nextUrl = listener.avatarList!![listener.retryCount].url
                // Retries carry callback on when there is one, so their outcome reaches it.
                val retryCallback = listener.callback
                if (retryCallback != null) {
                    loadIconWithCallback(
                        nextUrl,
                        listener.id,
                        listener.avatarList,
                        listener.view,
                        listener.options,
                        listener.options1,
                        retryCallback
                    )
                    return
                }
                // Without a callback, the retry falls back to loadIcon, so later outcomes report
                // through AvatarLoadListener only.
                loadIcon(
                    nextUrl,
                    listener.id,
                    listener.avatarList,
                    listener.view,
                    listener.options,
                    listener.options1
                )
            }
        }
    }

    /**
     * Hands out avatars for a numeric id one at a time across calls. The first call gives index 0,
     * each later call gives the next index, and once the list is used up it returns an empty
     * string without moving the index. Example: with [a, b], calls return a, then b, then an empty
     * string every time. The first call for an id needs a non-empty list.
     */
    private fun nextAvatarUrl(id: Int, avatarList: ArrayList<AvatarBean>): String {
        val index = avatarIndexes[id]
        return if (index == null) {
            val url = avatarList[0].url
            avatarIndexes[id] = 0
            url
        } else {
            val nextIndex = index + 1
            if (avatarList.size > nextIndex) {
                val url = avatarList[nextIndex].url
                avatarIndexes[id] = nextIndex
                url
            } else {
                ""
            }
        }
    }

    /**
     * Picks the URL to load for author id and may start preloadIcon for it. Ids that parse to zero
     * or below get url back untouched, while non-numeric ids go through the full lookup.
     * Synchronized, so the in-memory check, database read and history update run as one step per
     * call across threads.
     */
    @Synchronized
    fun resolveIconUrl(id: String, url: String): String {
        val number = id.toIntOrNull()
        if (number != null && number <= 0) {
            return url
        }
        
        val finalUrl: String
        if (urlsById.containsKey(id)) {
            val cachedUrl = urlsById[id]
            // URLs count as the same when PhotoStorage.getUrlPath maps them to the same value, and
            // then the stored one is returned; a different URL is preloaded and returned as given.
            finalUrl = if (PhotoStorage.getUrlPath(url) == PhotoStorage.getUrlPath(cachedUrl)) {
                cachedUrl!!
            } else {
                preloadIcon(id, url)
                url
            }
            return finalUrl
        } else {
            // With no in-memory entry, this falls back to the AuthorCache row, queried on the
            // calling thread.
            val result = authorCacheDao?.queryBuilder()?.where(
                AuthorCacheDao.Properties.AuthorId.eq(id.toString())
            )?.build()?.list()
            var finalResult = url
            if (result != null && result.isNotEmpty()) {
                val cachedResult = result[0].url
                val urlMd5 = PhotoStorage.getUrlPath(url)
                val dbMd5 = PhotoStorage.getUrlPath(cachedResult)
                val currentTime = System.currentTimeMillis()
                val updateTime = result[0].updateTime
                Logger.log(tag, "authorId:$id updateTime:$updateTime")
                finalResult = if (urlMd5 == dbMd5) {
                    // A matching row is trusted only for one hour after updateTime; older ones are
                    // preloaded again, and a successful preload refreshes updateTime. Example: a
                    // row written 30 minutes ago with a matching path returns the stored URL,
                    // while one written 90 minutes ago returns url and preloads it.
                    if (currentTime - updateTime < TimeUtils.getOneHourMillis()) {
                        cachedResult!!
                    } else {
                        preloadIcon(id, url)
                        url
                    }
                } else {
                    preloadIcon(id, url)
                    url
                }
                return finalResult
            } else {
                // With no row yet, a per-id history is kept. A new URL is appended and used, and a
                // URL already in the list but not its last entry is replaced by the newest one.
                // Example: with history [a, b], a call with a returns b; a call with c makes it
                // [a, b, c] and returns c.
                var history = urlHistory[id]
                if (history.isNullOrEmpty()) {
                    history = ArrayList()
                    history.add(url)
                    urlHistory[id] = history
                } else {
                    val index = history.indexOf(url)
                    if (index == -1) {
                        history.add(url)
                    } else if (index < history.size - 1) {
                        finalResult = history[history.size - 1]
                    }
                }
                Logger.log("url,11:", "$id,$finalResult")
                // Whatever is chosen is preloaded; only a successful preload fills urlsById and
                // creates the row that the earlier branches then find.
                preloadIcon(id, finalResult)
                return finalResult
            }
        }
    }

    /**
     * Shows url in view with a placeholder thumbnail and retries down avatarList on failure
     * through AvatarLoadListener. A null or empty url shows R.drawable.default_icon with the same
     * options and nothing else.
     */
    fun loadIcon(
        url: String?,
        id: String?,
        avatarList: ArrayList<AvatarBean>?,
        view: ImageView,
        requestOption: RequestOptions,
        transitionOptions: DrawableTransitionOptions
    ) {
        if (!url.isNullOrEmpty()) {
            val thumbnail = ImageLoader.with(App2.AppContext.getContext())
                .load(requestOption.placeholderId)
                .apply(requestOption).transition(transitionOptions)
            // The index of url in avatarList, or -1. The last avatar (or a load with no list) gets
            // errorThumbnail, as no retry follows it.
            var avatarIndex = -1
            for (avatarBean in avatarList ?: emptyList<AvatarBean>()) {
                if (url == avatarBean.url) {
                    avatarIndex = avatarList?.indexOf(avatarBean) ?: -1
                }
            }
            // RequestOptions reports an errorId of 0 when no error resource was set, so
            // default_icon is used then.
            val avatarResId = if (requestOption.errorId == 0) R.drawable.default_icon else requestOption.errorId
            val errorThumbnail = ImageLoader.with(App2.AppContext.getContext())
                .load(avatarResId)
                .apply(requestOption).transition(transitionOptions)
            // Resolution goes through the shared instance from getInstance, so its maps are the
            // ones read and updated.
            val resolvedUrl = getInstance().resolveIconUrl(id ?: "0", url ?: "")
            
            // A resolved URL starting with file: is loaded as a plain string, and any other is
            // wrapped in BlurTransformation, as preloadIcon does. Example for the error request:
            // with a three-item avatarList, url at index 2 gets errorThumbnail, while url at index
            // 0 or not in the list gets none; with no list, -1 equals 0 - 1, so errorThumbnail is
            // set. The tracker gets id as a Long, or 0 when it is not numeric.
            ImageLoader.with(App2.AppContext.getContext())
                .load(
                    if (resolvedUrl.startsWith("file:")) resolvedUrl else BlurTransformation(
                        resolvedUrl
                    )
                )
                .error(
                    if (avatarIndex != (avatarList?.size ?: 0) - 1) null
                    else errorThumbnail
                )
                .thumbnail(thumbnail)
                .listener(
                    AvatarLoadListener(
                        avatarList, id, view, requestOption, transitionOptions,
                        id?.toLongOrNull() ?: 0, resolvedUrl
                    )
                ).apply(requestOption).transition(transitionOptions).into(view)
        } else {
            ImageLoader.with(App2.AppContext.getContext())
                .load(R.drawable.default_icon)
                .apply(requestOption).transition(transitionOptions).into(view)
        }
    }

    /**
     * Makes the same request as loadIcon, but its CallbackLoadListener reports to callback:
     * onSuccess when an image is ready, onFailure once every avatar has failed. Retries keep using
     * this method, so callback stays attached across the whole walk. A null or empty url shows
     * default_icon and never calls callback.
     */
    fun loadIconWithCallback(
        url: String?,
        id: String?,
        avatarList: ArrayList<AvatarBean>?,
        view: ImageView,
        requestOption: RequestOptions,
        transitionOptions: DrawableTransitionOptions,
        callback: ResultCallback
    ) {
        if (!url.isNullOrEmpty()) {
            val thumbnail = ImageLoader.with(App2.AppContext.getContext())
                .load(requestOption.placeholderId)
                .transition(transitionOptions).apply(requestOption)
            // Same index rule as loadIcon: errorThumbnail only for the last avatar or no list.
            var avatarIndex = -1
            for (avatarBean in avatarList ?: emptyList<AvatarBean>()) {
                if (url == avatarBean.url) {
                    avatarIndex = avatarList?.indexOf(avatarBean) ?: -1
                }
            }
            val avatarResId = if (requestOption.errorId == 0) R.drawable.default_icon else requestOption.errorId
            val errorThumbnail = ImageLoader.with(App2.AppContext.getContext())
                .load(avatarResId)
                .apply(requestOption).transition(transitionOptions)
            // Resolved through the shared instance, as in loadIcon.
            val resolvedUrl = getInstance().resolveIconUrl(id ?: "0", url ?: "")
            
            ImageLoader.with(App2.AppContext.getContext())
                .load(
                    if (resolvedUrl.startsWith("file:")) resolvedUrl else BlurTransformation(
                        resolvedUrl
                    )
                )
                .error(
                    if (avatarIndex != (avatarList?.size ?: 0) - 1) null
                    else errorThumbnail
                )
                .thumbnail(thumbnail)
                .listener(
                    CallbackLoadListener(
                        callback, avatarList, id, view, requestOption, transitionOptions,
                        id?.toLongOrNull() ?: 0, resolvedUrl
                    )
                ).apply(requestOption).transition(transitionOptions).into(view)
        } else {
            ImageLoader.with(App2.AppContext.getContext())
                .load(R.drawable.default_icon)
                .apply(requestOption).transition(transitionOptions).into(view)
        }
    }

    /**
     * Makes the same load as loadIcon, but the fallbacks are plain strings in iconUrls, handled by
     * IconLoadListener. The resolved URL is both the listener's url and its requestId, so a
     * resolved URL not in iconUrls counts as index 0 and its first retry is iconUrls[1].
     */
    fun loadIconFromUrls(
        url: String?,
        id: String?,
        iconUrls: ArrayList<String>?,
        view: ImageView,
        requestOption: RequestOptions,
        transitionOptions: DrawableTransitionOptions
    ) {
        if (!url.isNullOrEmpty()) {
            val thumbnail = ImageLoader.with(App2.AppContext.getContext())
                .load(requestOption.placeholderId)
                .apply(requestOption).transition(transitionOptions)
            // This is the index of url in iconUrls, or -1. As in loadIcon, errorThumbnail is set
            // only for the last entry or when iconUrls is null.
            var urlIndex = -1
            for (urlStr in iconUrls ?: emptyList<String>()) {
                if (url == urlStr) {
                    urlIndex = iconUrls?.indexOf(urlStr) ?: -1
                }
            }
            val avatarResId = if (requestOption.errorId == 0) R.drawable.default_icon else requestOption.errorId
            val errorThumbnail = ImageLoader.with(App2.AppContext.getContext())
                .load(avatarResId)
                .apply(requestOption).transition(transitionOptions)
            val resolvedUrl = getInstance().resolveIconUrl(id ?: "0", url ?: "")
            Logger.log("url,4", resolvedUrl.toString())
            
            ImageLoader.with(App2.AppContext.getContext())
                .load(
                    if (resolvedUrl.startsWith("file:")) resolvedUrl else BlurTransformation(
                        resolvedUrl
                    )
                )
                .error(
                    if (urlIndex != (iconUrls?.size ?: 0) - 1) null
                    else errorThumbnail
                )
                .thumbnail(thumbnail)
                .listener(
                    IconLoadListener(
                        resolvedUrl, iconUrls, id, view, requestOption, transitionOptions,
                        id?.toLongOrNull() ?: 0, resolvedUrl
                    )
                ).apply(requestOption).transition(transitionOptions).into(view)
        } else {
            ImageLoader.with(App2.AppContext.getContext())
                .load(R.drawable.default_icon)
                .apply(requestOption).transition(transitionOptions).into(view)
        }
    }

    /**
     * Deletes the first AuthorCache row for authorId, if there is one. A null id is matched as the
     * text null, since toString on a null reference gives that. The listeners call this through
     * ThreadUtils.execute once their list is used up.
     */
    private fun deleteAuthorCache(authorId: String?) {
        val results = authorCacheDao?.queryBuilder()?.where(
            AuthorCacheDao.Properties.AuthorId.eq(authorId.toString())
        )?.build()?.list()
        if (results != null && results.isNotEmpty()) {
            authorCacheDao?.delete(results[0])
        }
    }

    /**
     * Fetches url into ImageLoader's caches without a view, wrapped in BlurTransformation like the
     * display requests; DiskCacheStrategy.ALL keeps both the source and the transformed result.
     * Success records url for id, while failure is only logged, so nothing is stored for it.
     */
    @Synchronized
    private fun preloadIcon(id: String, url: String) {
        Logger.log("url,5: ", "$id,$url")
        ImageLoader.with(App2.AppContext.getContext())
            .load(BlurTransformation(url))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.log(tag, "failed,id:$id,$url")
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The upsert runs through ThreadUtils.execute. An existing row is reused so
                    // its other fields survive; otherwise a new AuthorCache is made, and
                    // insertOrReplace then writes url and the current time.
                    ThreadUtils.execute(Runnable {
                        val results = getAuthorCacheDao()?.queryBuilder()?.where(
                            AuthorCacheDao.Properties.AuthorId.eq(id.toString())
                        )?.build()?.list()
                        val authorCache = if (results.isNullOrEmpty()) AuthorCache() else results[0]
                        authorCache?.authorId = id.toString()
                        authorCache?.url = url
                        authorCache?.updateTime = System.currentTimeMillis()
                        getAuthorCacheDao()?.insertOrReplace(authorCache)
                    })
                    // urlsById is set right away on this callback's thread, before the database
                    // write has necessarily run, so the next resolveIconUrl finds the URL in
                    // memory. Returning true marks the result as handled, so the preload target is
                    // not told of it.
                    urlsById.put(id, url)
                    Logger.log(tag, "success,id:$id,$url")
                    return true
                }
            }).preload()
    }

    fun getIconUrl(id: String, url: ArrayList<AvatarBean>): String {
        val intId = id.toIntOrNull() ?: return ""
        if (intId <= 0) {
            return ""
        }
        val query = authorCacheDao?.queryBuilder()?.where(
            AuthorCacheDao.Properties.AuthorId.eq(id.toString())
        )?.build()
        
        return if (query == null) {
            val nextAvatar = nextAvatarUrl(intId, url)
            preloadIcon(id, nextAvatar)
            nextAvatar
        } else {
            val results = query.list()
            if (results != null && results.isNotEmpty()) {
                if (results[0].path == null || results[0].path.isBlank() || !File(results[0].path).exists()) {
                    results[0].getUrl()
                } else {
                    "file://${results[0].getPath()}"
                }
            } else {
                val nextAvatar = nextAvatarUrl(intId, url)
                preloadIcon(id, nextAvatar)
                nextAvatar
            }
        }
    }

    fun getResolvedUrls(): ConcurrentHashMap<String, String> {
        return resolvedUrls
    }

    /**
     * Holds the shared instance and the AuthorCacheDao that every query in the class uses; the DAO
     * is read from GreenDaoManager's session once, when the class is initialized.
     */
    companion object {
        @Volatile
        private var shared: IconUrlCache? = null
        private val authorCacheDao: AuthorCacheDao? =
            GreenDaoManager.getInstance().getmDaoSession().authorCacheDao

        /**
         * Double-checked creation: the volatile read skips the lock once shared is set, and the
         * second check inside synchronized stops two threads from each creating an instance.
         */
        fun getInstance(): IconUrlCache {
            return shared ?: synchronized(this) {
                shared ?: IconUrlCache().also { shared = it }
            }
        }

        /**
         * The property's getter would compile to getInstance() and clash with the function above,
         * so JvmName gives it the JVM name sharedInstance.
         */
        @get:JvmName("sharedInstance")
        val instance: IconUrlCache
            get() = getInstance()

        fun getAuthorCacheDao(): AuthorCacheDao? {
            return authorCacheDao
        }
    }
}
