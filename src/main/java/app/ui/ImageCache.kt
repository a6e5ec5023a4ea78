/*
 * Keeps decoded bitmaps in the app's private files directory, fetches missing ones over HTTP, and
 * hands remote category and challenge images to Glide. Every local entry is named by stripping "/"
 * from the source path and adding the prefix "images_". loadFromDisk, saveToDisk and isCached each
 * derive that name on their own, so the three must stay in step. loadFromUrl checks disk first,
 * downloads and saves on a miss, then rereads from disk. The two Glide loaders first resolve a
 * blank image URL through Firebase Storage and persist it before loading.
 */
package app.ui

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.ImageView
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.R
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.model.game.Category
import com.selrivio.selvono.model.game.Challenge
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.TimeUnit

object ImageCache {

    private val sampleSize = 2
    private val bitmapConfig = Bitmap.Config.ARGB_4444
    private val timeoutMillis = 60000
    private val probeHost = "google.com"

    /**
     * Returns null when path is null, the file is missing, decoding fails or memory runs out. With
     * isCircular, which is the default, the decoded image is replaced by the padded, bordered
     * circle from circleCrop.
     */
    fun loadFromDisk(path: String?, isCircular: Boolean = true): Bitmap? {

        val imagePath = path ?: return null

        // Example: "cats/1.jpg" becomes "images_cats1.jpg". Paths that differ only in their
        // slashes map to the same file.
        val sanitizedFileName = imagePath.replace("/", "")

        val context = SelriVioApplication.getInstance().applicationContext

        val fullImageName = "images_$sanitizedFileName"


        var bitmap: Bitmap? = null
        try {
            var inputStream: FileInputStream? = null

            val options = BitmapFactory.Options()

            options.inDither = false //Disable Dithering mode
            options.inPurgeable = true //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            options.inInputShareable = true //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            options.inMutable = true

            try {
                inputStream = context.openFileInput(fullImageName)
            } catch (e: FileNotFoundException) {
                // A missing file is logged and leaves inputStream null, so the method falls
                // through and returns null.
                ErrorLogger.logException(ImageCache::class.java.simpleName, e)
            }

            if (inputStream != null) {
                try {
                    // decodeFileDescriptor returns null for data it can't decode, and a null
                    // bitmap skips the crop.
                    bitmap = BitmapFactory.decodeFileDescriptor(inputStream.fd, null, options)
                    if (isCircular && bitmap != null) {
                        bitmap = circleCrop(bitmap)
                    }
                } catch (e: IOException) {
                    ErrorLogger.logException(ImageCache::class.java.simpleName, e)
                } finally {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        ErrorLogger.logException(ImageCache::class.java.simpleName, e)
                    }

                }
            }
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it is wrapped for the logger.
            // Whatever bitmap was set before the failure is still returned.
            ErrorLogger.logException(ImageCache::class.java.simpleName, Exception(e))
        }

        return bitmap
    }

    /**
     * Builds a new client on each call, with the connect, read and write timeouts all set to
     * timeoutMillis (60 seconds).
     */
    private fun createHttpClient(): OkHttpClient {
        val client = OkHttpClient.Builder()
        client.connectTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
        client.readTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
        client.writeTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
        return client.build()
    }

    /**
     * Draws the image into a larger transparent bitmap, padded by image_border_padding on each
     * side, keeps only the pixels inside a circle centered on the image, then strokes a border on
     * that circle. Example: a 100x80 image with padding 4 gives a 108x88 result, with center (54,
     * 44) and radius min(40, 50) = 40, so the wider side is clipped.
     */
    private fun circleCrop(bitmap: Bitmap): Bitmap {
        val padding = SelriVioApplication.getInstance().resources.getDimension(R.dimen.image_border_padding)
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val radius = Math.min(bitmapHeight / 2, bitmapWidth / 2)
        val totalWidth = bitmapWidth + (2 * padding).toInt()
        val totalHeight = bitmapHeight + (2 * padding).toInt()
        val result = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_4444)
        val paint = Paint()
        paint.setAntiAlias(true)
        val canvas = Canvas(result)
        canvas.drawARGB(0, 0, 0, 0)
        paint.setStyle(Paint.Style.FILL)
        val cx = bitmapWidth / 2f + padding
        val cy = bitmapHeight / 2f + padding
        canvas.drawCircle(cx, cy, radius.toFloat(), paint)
        // SRC_IN keeps the bitmap's pixels only where the filled circle was drawn, which makes the
        // crop. The mode is cleared before the border so the stroke paints normally.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap, padding, padding, paint)
        paint.setXfermode(null)
        paint.setStyle(Paint.Style.STROKE)
        paint.setColor(SelriVioApplication.getInstance().resources.getColor(R.color.image_border))
        paint.setStrokeWidth(SelriVioApplication.getInstance().resources.getDimension(R.dimen.image_border_width))
        canvas.drawCircle(bitmapWidth / 2f + padding, bitmapHeight / 2f + padding, radius.toFloat(), paint)
        return result
    }

    /**
     * Writes under the same "images_" name that loadFromDisk reads. A null path or bitmap writes
     * nothing, and any failure is only printed.
     */
    private fun saveToDisk(bitmap: Bitmap?, imagePath: String?) {
        val imagePath = imagePath ?: return
        val context = SelriVioApplication.getInstance()
        var sanitizedFileName = imagePath
        if (imagePath.contains("/")) {
            sanitizedFileName = imagePath.replace("/", "")
        }
        val fullImageName = "images_$sanitizedFileName"
        try {
            if (context.filesDir != null && bitmap != null) {
                val out = context.openFileOutput(fullImageName, Context.MODE_PRIVATE)

                // Takes everything after the first dot, and endsWith then looks only at its tail.
                // "images_ab.png" gives "png" and PNG. "images_x.png.jpg" gives "png.jpg" and
                // JPEG. A name with no dot is checked whole. The PNG encoder ignores the quality
                // of 70.
                val extension = fullImageName.substring(fullImageName.indexOf(".") + 1)

                if (extension.endsWith("png", ignoreCase = true)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)
                }
                out.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns the circle-cropped disk copy when one exists. On a miss, it downloads and saves the
     * image and then returns a final loadFromDisk, so an image that fails to download, decode or
     * save yields null.
     */
    fun loadFromUrl(urlString: String): Bitmap? {

        var httpResponse: Response? = null
        try {
            var bitmap: Bitmap? = loadFromDisk(urlString)

            if (bitmap != null) {
                return bitmap
            }

            val httpRequest = Request.Builder().url(urlString).build()
            httpResponse = createHttpClient().newCall(httpRequest).execute()
            // Elvis binds tighter than ==, so a null response counts as 404 and only status 200 is
            // decoded.
            if (httpResponse?.code ?: 404 == 200) {
                val options = BitmapFactory.Options()

                options.inDither = false
                options.inPurgeable = true
                options.inInputShareable = true
                options.inMutable = true

                // The raw, uncropped download is what gets saved; the crop is applied when the
                // file is read back.
                bitmap = BitmapFactory.decodeStream(httpResponse!!.body!!.byteStream(), null, options)
                saveToDisk(bitmap, urlString)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(ImageCache::class.java.simpleName, e)
        } finally {
            try {
                // Runs on every path, including the early disk hit where the response is still
                // null, and releases the response body once decoding is done.
                httpResponse?.body?.close()
            } catch (e: Exception) {
                ErrorLogger.logException(ImageCache::class.java.simpleName, e)
            }

        }

        return loadFromDisk(urlString)
    }

    /**
     * Reports whether the active network is in the CONNECTED state. If querying the service
     * throws, it logs the error and returns true, so callers then carry on as if online.
     */
    fun isNetworkConnected(context: Context): Boolean {

        try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = manager.activeNetworkInfo

            return activeNetwork != null && activeNetwork.state == NetworkInfo.State.CONNECTED

        } catch (ex: Exception) {
            ErrorLogger.logException(ImageCache::class.java.simpleName, ex)
            return true
        }

    }

    /**
     * Checks if the image for the given path is cached in the app's files directory
     *
     * @return true if the image file exists
     */
    fun isCached(path: String?): Boolean {

        // Uses the same slash-stripping and "images_" prefix as loadFromDisk and saveToDisk. A
        // true result means the file exists, but it may still fail to decode.
        val imagePath = path ?: return false
        try {
            val filesDir = SelriVioApplication.getInstance().filesDir.path

            var sanitizedFileName = imagePath
            if (imagePath.contains("/")) {
                sanitizedFileName = imagePath.replace("/", "")
            }
            val fullImageName = "images_$sanitizedFileName"

            return File(filesDir, fullImageName).exists()
        } catch (ex: Exception) {
            ErrorLogger.logException(ImageCache::class.java.simpleName, ex)
        }

        return false
    }

    /**
     * When the category has no URL, resolves one from Firebase Storage at imageFolderPath +
     * imageKey. It stores the URL on the category and writes it through ChallengeDao, so later
     * calls take the direct branch. If the lookup fails, no listener runs and the view is left
     * unchanged.
     */
    fun loadCategoryImage(context: Context, imageView: ImageView, category: Category, imageFolderPath: String) {
        val imageUrl = category.imageUrl
        if (imageUrl == null || imageUrl.isBlank()) {
            val storageReference = FirebaseStorage.getInstance().reference
            storageReference.child(imageFolderPath + category.imageKey).downloadUrl.addOnSuccessListener {
                category.imageUrl = it.toString()
                ChallengeDao.insertCategories(listOf(category))
                // Glide caches source data keyed by URL plus lastModificationTime. A changed
                // modification time forces a fresh fetch, while an unchanged one reuses the disk
                // copy.
                Glide.with(context)
                        .load(it.toString())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .signature(ObjectKey(category.lastModificationTime))
                        .into(imageView)
            }
        } else {
            Glide.with(context)
                    .load(category.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .signature(ObjectKey(category.lastModificationTime))
                    .into(imageView)
        }
    }
    /**
     * Same flow as loadCategoryImage, but it persists through insertChallenges and shows
     * placeHolder while Glide loads.
     */
    fun loadChallengeImage(context: Context, imageView: ImageView, challenge: Challenge, imageFolderPath: String, placeHolder: Drawable) {
        val imageUrl = challenge.imageUrl
        if (imageUrl == null || imageUrl.isBlank()) {
            val storageReference = FirebaseStorage.getInstance().reference
            storageReference.child(imageFolderPath + challenge.imageKey).downloadUrl.addOnSuccessListener {
                challenge.imageUrl = it.toString()
                ChallengeDao.insertChallenges(listOf(challenge))
                Glide.with(context)
                        .load(it.toString())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(placeHolder)
                        .signature(ObjectKey(challenge.lastModificationTime))
                        .into(imageView)
            }
        } else {
            Glide.with(context)
                    .load(challenge.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(placeHolder)
                    .signature(ObjectKey(challenge.lastModificationTime))
                    .into(imageView)
        }
    }
}
