/*
 * Gathers free-standing helpers for a news reader: opening links in a custom-tab browser, reading
 * RSS entries, building serializers, parsing license XML, loading service providers, analytics and
 * small collection and number utilities. openCustomTab stores its chosen browser package in the
 * top-level customTabPackage, so later calls reuse it, and it relies on
 * hasSpecializedHandlerIntents to decide whether the default browser may be used. The entry
 * getters feed getCleanDescription and getEntryImageUrl, which return an empty string or a
 * resource-built URL instead of null. createSerializerForType calls itself on every type argument,
 * and readNotices walks notice XML through readTextElement and skipElement. resolveComponent is
 * the lookup behind the application entry point and the activity and fragment view model
 * factories.
 */
@file:JvmName("AppUtils")
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package app.res

import dagger.hilt.internal.GeneratedComponentManager
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.util.Xml
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseUser
import com.mopub.nativeads.MoPubAdRenderer
import com.rometools.modules.mediarss.MediaEntryModuleImpl
import com.rometools.modules.mediarss.types.MediaContent
import com.rometools.modules.mediarss.types.UrlReference
import com.rometools.rome.feed.synd.SyndEntry
import com.vungle.warren.utility.ViewUtility
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import com.belmerix.launcher3.app.HttpClientInitializer
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedSearchActivity
import com.belmerix.news.lib.api.SyndFeedApi
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.user.model.ArticleEntry
import com.belmerix.news.lib.forums.model.ForumUser
import com.belmerix.news.lib.model.FeedSearchResult

import de.psdev.licensesdialog.LicenseResolver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.psdev.licensesdialog.licenses.License
import de.psdev.licensesdialog.model.Notice
import de.psdev.licensesdialog.model.Notices

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.Collections
import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import java.util.concurrent.TimeUnit

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlin.jvm.internal.Reflection
import kotlin.random.Random
import kotlin.reflect.KClass
import kotlin.reflect.KType

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapEntrySerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.TripleSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

import org.jsoup.Jsoup
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import common.Logger

/**
 * Runs the browser lookup only while customTabPackage is null, so a package once found is reused
 * by every later call, while an empty result is looked up again next time. The uri opens in that
 * package with tabIntent; when no package qualifies, or the launch throws
 * ActivityNotFoundException or IllegalArgumentException, fallbackOpener opens it instead.
 */
fun Activity.openCustomTab(tabIntent: CustomTabIntent, uri: Uri, fallbackOpener: FallbackOpener) {
    if (customTabPackage == null) {
        // This http intent only serves to list the apps that handle plain web links; nothing is
        // ever launched with it.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        val defaultViewHandlerPackageName =
            packageManager.resolveActivity(activityIntent, 0)?.activityInfo?.packageName
        val resolvedActivityList =
            packageManager.queryIntentActivities(activityIntent, 0)
        // Keeps only those link handlers whose own package also resolves the custom tabs
        // connection service, so a browser without that service is never chosen.
        val packagesSupportingCustomTabs = resolvedActivityList.mapNotNull {
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.setPackage(it.activityInfo.packageName)
            val service = packageManager.resolveService(serviceIntent, 0)
            if (service != null) it.activityInfo.packageName else null
        }
        // Order of choice: none gives null; exactly one is taken; with several, the default link
        // handler wins if it supports tabs and no app declares a specialized filter; otherwise the
        // four fixed packages are tried in order. If none of them is installed, the value stays
        // null and the fallback is used.
        if (packagesSupportingCustomTabs.isEmpty()) {
            customTabPackage = null
        } else if (packagesSupportingCustomTabs.size == 1) {
            customTabPackage = packagesSupportingCustomTabs[0]
        } else if (!defaultViewHandlerPackageName.isNullOrEmpty()
            && !hasSpecializedHandlerIntents(this, activityIntent)
            && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            customTabPackage = defaultViewHandlerPackageName
        } else if (packagesSupportingCustomTabs.contains(STABLE_PACKAGE)) {
            customTabPackage = STABLE_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(BETA_PACKAGE)) {
            customTabPackage = BETA_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(DEV_PACKAGE)) {
            customTabPackage = DEV_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(LOCAL_PACKAGE)) {
            customTabPackage = LOCAL_PACKAGE
        }
    }
    // The elvis returns from the whole function after the fallback opens the uri, so the try block
    // below only runs with a package in hand.
    val customPackage = customTabPackage ?: return fallbackOpener.openUri(this, uri)
    try {
        // These writes change tabIntent.intent itself, so the package and data stay on that intent
        // after the call returns.
        tabIntent.intent.setPackage(customPackage)
        tabIntent.intent.data = uri
        ContextCompat.startActivity(this, tabIntent.intent, tabIntent.options)
    } catch (ignored: ActivityNotFoundException) {
        fallbackOpener.openUri(this, uri)
    } catch (ignored: IllegalArgumentException) {
        fallbackOpener.openUri(this, uri)
    }
}

/**
 * Returns 0 when the framework does not expose config_showNavigationBar or reports no bar. With a
 * bar it uses the framework navigation_bar_height dimension, or 48dp scaled by system density when
 * that dimension is missing.
 */
fun Context.getNavigationBarHeight(): Int {
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    if (id > 0) {
        val hasNavBar = resources.getBoolean(id)
        if (hasNavBar) {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId)
            } else {
                return dpToPxScaled(48)
            }
        }
    }
    return 0
}

/**
 * Uses the system display metrics rather than a Context's, and truncates: 48dp at density 2.625
 * gives 126, and at density 1.33 gives 63.84, so 63.
 */
fun dpToPxScaled(dp: Int): Int = (Resources.getSystem().displayMetrics.density * dp).toInt()

/**
 * Sizes 0 and 1 become the shared empty list or an immutable singleton. Larger lists are returned
 * as the receiver itself, not copied, so later changes to a mutable receiver still show through.
 */
fun <T> List<T>.optimizeReadOnlyList(): List<T> = when (size) {
    0 -> emptyList()
    1 -> singletonListOf(this[0])
    else -> this
}

/**
 * Expands the touch area of [view] by the given amounts through a [TouchDelegate] set on [parent].
 */
fun padTouchRect(view: View, left: Int, top: Int, bottom: Int, right: Int, parent: View) {
    // getHitRect fills the view's bounds in its parent's coordinates, the space TouchDelegate
    // expects. Note the parameter order is left, top, bottom, right. Setting the delegate replaces
    // any earlier one on parent, so only one child per parent can be enlarged this way.
    val hitRect = Rect()
    view.getHitRect(hitRect)
    hitRect.left -= left
    hitRect.top -= top
    hitRect.bottom += bottom
    hitRect.right += right
    parent.touchDelegate = TouchDelegate(hitRect, view)
}

/**
 * Finds PopupMenu's private mPopup field by reflection and calls setForceShowIcon(true) on the
 * helper it holds, so item icons show. Any failure, such as a renamed field or a missing method,
 * is swallowed and the menu keeps its default look.
 */
fun forceShowPopupIcon(popupMenu: PopupMenu) {
    try {
        val fields = popupMenu.javaClass.declaredFields
        for (field in fields) {
            if ("mPopup" == field.name) {
                field.isAccessible = true
                val menuPopupHelper = field[popupMenu]
                val classPopupHelper = Class.forName(menuPopupHelper.javaClass.name)
                val setForceIcons = classPopupHelper.getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                setForceIcons.invoke(menuPopupHelper, true)
                break
            }
        }
    } catch (ignore: Exception) {

    }
}

/**
 * Throws NoSuchElementException on an empty array instead of ArrayIndexOutOfBoundsException.
 */
fun <T> Array<out T>.firstElement(): T {
    if (isEmpty())
        throw NoSuchElementException("Array is empty.")
    return this[0]
}

fun getAccentColor(context: Context) = context.getThemeColor(android.R.attr.colorAccent)

/**
 * Resolves the attribute against this context's theme. The default 0 is returned when the
 * attribute isn't set, and the typed array is recycled only after the color has been read.
 */
fun Context.getThemeColor(@AttrRes attrRes: Int): Int {
    val ta = obtainStyledAttributes(intArrayOf(attrRes))
    val color = ta.getColor(0, 0)
    ta.recycle()
    return color
}

/**
 * Window insets listener body: hands the view, the insets and the recorded padding to [f].
 */
fun applyWindowInsets(
    f: (View, WindowInsets, InitialPadding) -> Unit,
    initialPadding: InitialPadding,
    view: View,
    insets: WindowInsets
): WindowInsets {
    // Returns the insets exactly as received, so this listener does not consume them on behalf of
    // other views.
    f(view, insets, initialPadding)
    return insets
}

/**
 * Any exception, such as ActivityNotFoundException for an unhandled intent or
 * IllegalStateException from a fragment that isn't attached, turns into false.
 */
fun Fragment.tryStartActivity(intent: Intent): Boolean {
    return try {
        startActivity(intent)
        true
    }
    catch (t: Exception) {
        false
    }
}

fun Context.isDebuggable(): Boolean {
    return try {
        // The infix and binds tighter than !=, so the flag is masked out of the application flags
        // first; a non-zero result means the app is debuggable. A failed lookup reports false.
        0 != ApplicationInfo.FLAG_DEBUGGABLE and packageManager.getApplicationInfo(packageName, 0).flags
    } catch (t: Exception) {
        false
    }
}

/**
 * Stores an absolute time in epoch milliseconds, one day from now, not a duration.
 */
fun Context.postponeRatingRequest() {
    getPreferenceStore().putLong(
        "launcher.next_rating_request",
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)
    )
}

/**
 * Falls back from the source link to defaultLink and then to "", so the result is never null.
 */
fun getEntrySourceLink(entry: SyndEntry, defaultLink: String?) : String {
    return entry.source?.link ?: defaultLink ?: ""
}

fun getEntrySourceTitle(entry: SyndEntry, defaultTitle: String?) : String{
    return entry.source?.title ?: defaultTitle ?: ""
}

fun getEntryAuthor(entry: SyndEntry) : String {
    // Uses the entry's author field first, then the name of the first entry in its author list,
    // then "".
    return entry.author ?: entry.authors?.getOrNull(0)?.name ?: ""
}

fun getEntryLinkOrUri(entry: SyndEntry) : String {
    return entry.link ?: entry.uri ?: ""
}

fun getEntryTitleLine(entry: SyndEntry) : String {
    // replace removes every occurrence of " - <source title>", not only a trailing one; for
    // example "Storm hits coast - Daily Post" with source "Daily Post" becomes "Storm hits coast".
    return entry.title?.replace(" - ${getEntrySourceTitle(entry, null)}", "") ?: ""
}

fun getEntryDescription(entry: SyndEntry, defaultDescription: String?) : String {
    return entry.description?.value ?: defaultDescription ?: ""
}

/**
 * Turns the HTML description into one plain-text line that doesn't just repeat the title. It
 * handles two shapes: an ordered list of links, where one link text is picked, and any other
 * markup, where the whole text is used. Both shapes strip the source name and a leading "|" or "-"
 * separator first.
 */
fun getCleanDescription(entry: SyndEntry, replaceDescription: String? = null): String {
    val title = getEntryTitleLine(entry)
    var description = getEntryDescription(entry, null)

    val source = getEntrySourceTitle(entry, null)

    if (!TextUtils.isEmpty(description)) {
        // If Jsoup or the text cleanup throws, description still holds the raw value, markup
        // included, and that is what is returned.
        try {
            val docBody = Jsoup.parse(description)

            // In the list shape only the texts of the links inside list items count; links without
            // text are left out.
            if (description.startsWith("<ol><li>")) {
                val listItems = docBody.select("li a")
                val sentences = ArrayList<String>(listItems.size)
                for (a in listItems) {
                    if (a.hasText()) {
                        sentences.add(a.text())
                    }
                }
                
                // The last link text is always dropped; with links "A", "B", "C", only "A" and "B"
                // are candidates, and with a single link the result is empty.
                if (sentences.isNotEmpty()) {
                    sentences.removeAt(sentences.size - 1)
                }

                // The first sentence that doesn't repeat the title is used; if none does, the description is empty
                var firstSentence = ""
                for (sentence in sentences) {
                    // Example: with source "Daily Post", the text "Daily Post | Rain expected"
                    // becomes "Rain expected". Only one "|" or one "-" is stripped, and with an
                    // empty title every sentence starts with it, so the result is "".
                    val cleanSentence = sentence
                        .removePrefix(source)
                        .trim()
                        .removePrefix("|")
                        .removePrefix("-")
                        .trim()

                    if (!cleanSentence.startsWith(title)) {
                        firstSentence = cleanSentence
                        break
                    }
                }
                description = firstSentence
            }
            else {
                // docBody.text() drops all tags and collapses whitespace before the same prefix
                // cleanup as in the list case.
                val parsedDescription = docBody.text()
                    .removePrefix(source)
                    .trim()
                    .removePrefix("|")
                    .removePrefix("-")
                    .trim()
                if (!parsedDescription.startsWith(title)) {
                    description = parsedDescription
                }
                else {
                    description = ""
                }
            }
        } catch (e: Exception) {
        }
    }
    return description
}

/**
 * Tries image sources in a fixed order: the first Media RSS image, an image in the description
 * HTML, an image in the first HTML content, a .png or .jpg url attribute in foreign markup, and
 * the source's image link. All of these pass through normalizeImageUrl; if every one is missing, a
 * string resource is formatted with the entry link, so the result is never null.
 */
fun getEntryImageUrl(entry: SyndEntry, context: Context) : String {
    var mediaCoverUrl: String? = null
    // The key is the Media RSS namespace; an entry without that module yields null here, and the
    // is-check below then skips the whole media step.
    val mediaModule = entry.getModule("http://search.yahoo.com/mrss/")
    try {
        if (mediaModule is MediaEntryModuleImpl) {
            var mediaContents: Array<MediaContent>? = null
            // The contents of the first media group are preferred. The top-level media contents
            // are read only when that is null, so an empty array in the first group stops the
            // search there.
            if (mediaModule.mediaGroups != null && mediaModule.mediaGroups.isNotEmpty()) {
                mediaContents = mediaModule.mediaGroups[0].contents
            }
            if (mediaContents == null) {
                mediaContents = mediaModule.mediaContents
            }
            if (mediaContents != null) {
                for (mediaContent in mediaContents) {
                    // Needs both the medium "image" and a URL reference; images given any other
                    // way are passed over, and the first match ends the loop.
                    if ("image" == mediaContent.medium && mediaContent.reference is UrlReference) {
                        mediaCoverUrl = (mediaContent.reference as UrlReference).url.toString()
                        break
                    }
                }
            }
        }
    } catch (ignored: Exception) {
    }
    val entryImageUrl = if (mediaCoverUrl != null) {
        ImageUrlExtractor.normalizeImageUrl(mediaCoverUrl)
    } else {
        val descriptionImageUrl = if (!TextUtils.isEmpty(entry.description?.value)) ImageUrlExtractor.extractImageUrl(entry.description.value, entry.link) else null
        if (descriptionImageUrl != null) {
            ImageUrlExtractor.normalizeImageUrl(descriptionImageUrl)
        } else {
            // A null or empty contents list gives null; only the first content whose type is
            // "html", in any case, is searched for an image.
            var contentCoverUrl = entry.contents?.takeIf { it.isNotEmpty() }?.find {
                it.type.equals("html", true)
            }?.let {
                ImageUrlExtractor.extractImageUrl(it.value, entry.link)
            }
            if (contentCoverUrl != null) {
                contentCoverUrl = ImageUrlExtractor.normalizeImageUrl(contentCoverUrl)
            }
            if (contentCoverUrl != null) {
                contentCoverUrl
            } else {
                // Last .png or .jpg "url" attribute found in the children of the foreign markup
                var jdomCoverUrl: String? = null
                try {
                    // The labelled break ends the whole search at the first match, so later
                    // foreign markup elements are never examined; child elements without
                    // attributes are skipped.
                    markup@ for (foreignMarkup in entry.foreignMarkup.orEmpty()) {
                        for (i in foreignMarkup.content.indices.reversed()) {
                            val content = foreignMarkup.content[i]
                            if (content is org.jdom2.Element) {
                                val list = content.attributes
                                if (list == null || list.isEmpty()) {
                                    continue
                                }
                                for (attr in list) {
                                    if ("url" == attr.name) {
                                        val url = attr.value
                                        if (url.endsWith(".png") || url.endsWith(".jpg")) {
                                            jdomCoverUrl = url
                                            break@markup
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (ignored: Exception) {
                    // An exception during the walk discards any partial result, and the search
                    // moves on to the source image.
                    jdomCoverUrl = null
                }
                if (jdomCoverUrl != null) {
                    ImageUrlExtractor.normalizeImageUrl(jdomCoverUrl)
                } else {
                    val defaultCoverUrl = entry.source?.image?.link
                    if (!defaultCoverUrl.isNullOrEmpty()) {
                        ImageUrlExtractor.normalizeImageUrl(defaultCoverUrl)
                    } else {
                        val linkOrUri = getEntryLinkOrUri(entry)
                        // When both link and uri are null, getEntryLinkOrUri gives "" and the
                        // resource is formatted with that.
                        context.getString(R.string.base_image_url, linkOrUri)
                    }
                }
            }
        }
    }
    return entryImageUrl
}

fun Context.setUserProperty(name: String, value: String) {
    AnalyticsTracker.getInstance(this).setUserProperty(name, value)
}

/**
 * The lookup uses an empty module, so no contextual serializers are found; a type without one goes
 * to platformSpecificSerializerNotRegistered. The result is made nullable exactly when the KType
 * is marked nullable.
 */
fun getSerializerForType(type: KType): KSerializer<Any?> {
    val classNameSerializer = serializerByTypeOrNull(EmptySerializersModule, type)
        ?: platformSpecificSerializerNotRegistered(kClassOf(type))
    return withNullability(classNameSerializer, type.isMarkedNullable)
}

/**
 * Unlike getSerializerForType, this searches the receiver module first by type and then through
 * its contextual serializers for the class.
 */
fun SerializersModule.getModuleSerializerForType(type: KType): KSerializer<Any?> {
    val kClass = kClassOf(type)
    val isNullable = type.isMarkedNullable
    val serializer = serializerByTypeOrNull(this, type)
    return if (serializer != null) {
        withNullability(serializer, isNullable)
    } else {
        val contextualSerializer = getContextual(kClass)
            ?: platformSpecificSerializerNotRegistered(kClassOf(type))
        withNullability(contextualSerializer, isNullable)
    }
}

/**
 * Maps a Java reflection Type to a serializer by calling itself on every element and type
 * argument. Wildcards use their first upper bound; for example Map<String, List<? extends Foo>>
 * gives MapSerializer(String, ListSerializer(Foo)). Any other Type kind throws
 * IllegalArgumentException.
 */
@Suppress("UNCHECKED_CAST")
fun createSerializerForType(serializersModule: SerializersModule, type: Type): KSerializer<Any?> {
    return when (type) {
        is GenericArrayType -> {
            var elementType = type.genericComponentType
            if (elementType is WildcardType) {
                elementType = elementType.upperBounds.firstElement()
            }
            val elementSerializer = createSerializerForType(serializersModule, elementType)
            val erasure: KClass<Any> = when (elementType) {
                is ParameterizedType -> (elementType.rawType as Class<Any>).toKotlinClass()
                is KClass<*> -> elementType as KClass<Any>
                else -> throw IllegalStateException("unsupported type in GenericArray: ${elementType::class}")
            }
            ArraySerializer(erasure, elementSerializer) as KSerializer<Any?>
        }
        is Class<*> -> if (!type.isArray) {
            serializerForClass(serializersModule, (type as Class<Any>).toKotlinClass())
        } else {
            val componentType = type.componentType as Class<Any>
            val elementSerializer = createSerializerForType(serializersModule, componentType)
            ArraySerializer(componentType.toKotlinClass(), elementSerializer) as KSerializer<Any?>
        }
        is ParameterizedType -> {
            val rootClass = type.rawType as Class<Any>
            val args = type.actualTypeArguments
            // isAssignableFrom on the raw class means subclasses such as ArrayList or
            // LinkedHashMap also get the built-in list or map serializer, which decodes into its
            // own collection type. The checks run in this order, and the first match wins.
            when {
                List::class.java.isAssignableFrom(rootClass) ->
                    ListSerializer(createSerializerForType(serializersModule, args[0])) as KSerializer<Any?>
                Set::class.java.isAssignableFrom(rootClass) ->
                    SetSerializer(createSerializerForType(serializersModule, args[0])) as KSerializer<Any?>
                Map::class.java.isAssignableFrom(rootClass) ->
                    MapSerializer(
                        createSerializerForType(serializersModule, args[0]),
                        createSerializerForType(serializersModule, args[1])
                    ) as KSerializer<Any?>
                Map.Entry::class.java.isAssignableFrom(rootClass) ->
                    MapEntrySerializer(
                        createSerializerForType(serializersModule, args[0]),
                        createSerializerForType(serializersModule, args[1])
                    ) as KSerializer<Any?>
                Pair::class.java.isAssignableFrom(rootClass) ->
                    PairSerializer(
                        createSerializerForType(serializersModule, args[0]),
                        createSerializerForType(serializersModule, args[1])
                    ) as KSerializer<Any?>
                Triple::class.java.isAssignableFrom(rootClass) ->
                    TripleSerializer(
                        createSerializerForType(serializersModule, args[0]),
                        createSerializerForType(serializersModule, args[1]),
                        createSerializerForType(serializersModule, args[2])
                    ) as KSerializer<Any?>
                else -> {
                    // Other generic classes get serializers for all their arguments first. If
                    // serializerForTypeArguments finds nothing, the class serializer without
                    // arguments is used.
                    val argumentSerializers = args.map { createSerializerForType(serializersModule, it) }
                    serializerForTypeArguments(rootClass.toKotlinClass(), *argumentSerializers.toTypedArray()) as? KSerializer<Any?>
                        ?: serializerForClass(serializersModule, rootClass.toKotlinClass())
                }
            }
        }
        is WildcardType -> {
            createSerializerForType(serializersModule, type.upperBounds.firstElement())
        }
        else -> {
            throw IllegalArgumentException("typeToken should be an instance of Class<?>, GenericArray, ParametrizedType or WildcardType, but actual type is $type ${type::class}")
        }
    }
}

/**
 * Returns a new array on each call, and the last two renderers share one layout.
 */
fun createNativeAdRenderers() = arrayOf<MoPubAdRenderer<*>>(
    FacebookNativeAdRenderer(R.layout.native_ad_games_facebook),
    VerizonNativeAdRenderer(R.layout.native_ad_games_mopub),
    MoPubNativeAdRenderer(R.layout.native_ad_games_mopub)
)

/**
 * Returns [holder] as [componentType] if it is a component, otherwise resolves the component of its provider.
 */
fun <T> resolveComponent(holder: Any, componentType: Class<T>): T {
    // Unwraps providers and generated component managers until a ComponentHolder is reached. cast
    // then throws ClassCastException if that holder isn't of componentType, and a provider
    // returning null fails at !! with NullPointerException.
    return when (holder) {
        is ComponentHolder -> componentType.cast(holder)
        is ComponentProvider -> resolveComponent(holder.provideComponent()!!, componentType)
        is GeneratedComponentManager<*> -> resolveComponent(holder.generatedComponent(), componentType)
        else -> throw IllegalStateException(String.format("Given component holder %s does not implement %s or %s", holder.javaClass, ComponentHolder::class.java, ComponentProvider::class.java))
    }
}

/**
 * Written by openCustomTab and read back on later calls; null means no package has been found yet,
 * so the lookup runs again.
 */
var customTabPackage: String? = null
var backgroundThread: Thread? = null
/**
 * The service action a browser must resolve to count as supporting custom tabs.
 */
internal const val ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService"
/**
 * STABLE, BETA, DEV and LOCAL are tried in this order by openCustomTab when several browsers
 * qualify and the default one can't be used.
 */
internal const val STABLE_PACKAGE = "com.android.chrome"
internal const val BETA_PACKAGE = "com.chrome.beta"
internal const val DEV_PACKAGE = "com.chrome.dev"
internal const val LOCAL_PACKAGE = "com.google.android.apps.chrome"

/**
 * Returns true if a handler of [intent] declares a filter with data authorities and paths.
 */
private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
    // GET_RESOLVED_FILTER is what makes resolveInfo.filter non-null here. A handler counts only
    // when its filter has at least one data authority and at least one data path and it has
    // activity info. A RuntimeException is logged and reported as false.
    try {
        val pm = context.packageManager
        val handlers = pm.queryIntentActivities(
            intent,
            PackageManager.GET_RESOLVED_FILTER
        ) ?: return false
        if (handlers.size == 0) {
            return false
        }
        for (resolveInfo in handlers) {
            val filter = resolveInfo.filter ?: continue
            if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
            if (resolveInfo.activityInfo == null) continue
            return true
        }
    } catch (e: RuntimeException) {
        Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers")
    }
    return false
}

/**
 * The parser must sit on the START_TAG of tag. It is left on the matching END_TAG, and an empty
 * element such as <name/> gives "". An element whose first child is a tag fails the closing
 * require with XmlPullParserException.
 */
@Throws(IOException::class, XmlPullParserException::class)
fun readTextElement(parser: XmlPullParser, tag: String): String {
    parser.require(XmlPullParser.START_TAG, null, tag)
    val text = if (parser.next() == XmlPullParser.TEXT) {
        val result = parser.text
        parser.nextTag()
        result
    } else ""
    parser.require(XmlPullParser.END_TAG, null, tag)
    return text
}

/**
 * Skips the current element, from its START_TAG to the matching END_TAG.
 */
@Throws(XmlPullParserException::class, IOException::class)
fun skipElement(parser: XmlPullParser) {
    // Counts nesting depth until the matching END_TAG, where the parser is left; for <a><b/></a>
    // the depth goes 1, 2, 1, 0, since a self-closing tag reports both a start and an end event.
    // Called off a START_TAG it throws IllegalStateException.
    val isStartTag = parser.eventType == XmlPullParser.START_TAG
    if (!isStartTag) throw IllegalStateException()
    var depth = 1
    while (depth != 0) {
        when (parser.next()) {
            XmlPullParser.START_TAG -> {
                depth++
            }
            XmlPullParser.END_TAG -> {
                depth--
            }
        }
    }
}

/**
 * Parses license notices from an `InputStream` and closes the stream.
 */
@Throws(Exception::class)
fun parseNotices(inputStream: InputStream): Notices {
    // The stream is closed in finally, on success and on failure alike. Namespace processing is
    // off so tag names compare as written, and nextTag moves to the root element, which
    // readNotices requires to be notices.
    try {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(inputStream, null)
        parser.nextTag()
        return readNotices(parser)
    } finally {
        inputStream.close()
    }
}

/**
 * Decodes valid notice xml and returns `Notices` object containing a list of [Notice]s.
 */
@Throws(XmlPullParserException::class, IOException::class)
fun readNotices(parser: XmlPullParser): Notices {
    // Reads notice children until the closing notices tag, skipping any other element whole.
    // Inside a notice, missing fields stay null, and a repeated field overwrites the earlier
    // value; each notice is appended in document order.
    val notices = Notices()
    parser.require(XmlPullParser.START_TAG, null, "notices")
    while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            continue
        }
        val name = parser.name
        // Starts by looking for the notice tag
        if ("notice" == name) {
            parser.require(XmlPullParser.START_TAG, null, "notice")
            var projectName: String? = null
            var projectUrl: String? = null
            var projectCopyright: String? = null
            var license: License? = null
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }
                val subName = parser.name
                if ("name" == subName) {
                    projectName = readTextElement(parser, "name")
                } else if ("url" == subName) {
                    projectUrl = readTextElement(parser, "url")
                } else if ("copyright" == subName) {
                    projectCopyright = readTextElement(parser, "copyright")
                } else if ("license" == subName) {
                    val licenseName = readTextElement(parser, "license")
                    // The license text inside the element is a name looked up through
                    // LicenseResolver, not the license body.
                    license = LicenseResolver.read(licenseName)
                } else {
                    skipElement(parser)
                }
            }
            val notice = Notice(
                projectName, projectUrl, projectCopyright, license
            )
            notices.notices.add(notice)
        } else {
            skipElement(parser)
        }
    }
    return notices
}

/**
 * Loads service providers: on Android the given classes are instantiated directly, elsewhere
 * [ServiceLoader] is used. Providers accepted by [filter] are returned, sorted in reverse order
 * of [ProviderComparator].
 */
@Suppress("UNCHECKED_CAST")
fun <T> loadServiceProviders(
        serviceClass: Class<T>,
        testClasses: Iterable<Class<*>>,
        loader: ClassLoader?,
        filter: ProviderFilter<T>): List<T> {
    // Probes for android.app.Application without initializing it; any failure to load it means the
    // ServiceLoader path below.
    val isAndroid = try {
        Class.forName("android.app.Application", false, loader)
        true
    } catch (cnfe: Exception) {
        false
    }
    val providers: Iterable<Any?> = if (isAndroid) {
        val buffer: MutableList<Any?> = ArrayList()
        // Each class must be a subtype of serviceClass with a public no-argument constructor. The
        // first one that fails stops the whole load with ServiceConfigurationError, so no partial
        // list is returned.
        for (clazz in testClasses) {
            val obj: Any? = try {
                clazz.asSubclass(serviceClass).getConstructor().newInstance()
            } catch (e: Throwable) {
                throw ServiceConfigurationError(String.format("Provider %s could not be instantiated %s", clazz.name, e), e)
            }

            buffer.add(obj)
        }
        buffer
    } else {
        // If the given loader finds no provider, ServiceLoader is asked again with its default,
        // the thread context class loader.
        var svcLoader = ServiceLoader.load(serviceClass, loader)
        if (!svcLoader.iterator().hasNext()) {
            svcLoader = ServiceLoader.load(serviceClass)
        }
        svcLoader
    }
    val result = ArrayList<T>()
    for (provider in providers) {
        if (filter.isAvailable(provider as T)) result.add(provider)
    }
    // Sorts in reverse of ProviderComparator, so the providers it ranks highest come first. The
    // list is read-only, and providers the filter rejects are already gone.
    Collections.sort(result, Collections.reverseOrder(ProviderComparator(filter)))
    return Collections.unmodifiableList(result)
}

/**
 * Registration is recursive, so fragments inside child fragment managers are observed too.
 */
fun FragmentManager.addFragmentReadyCallback(target: Fragment, readyCallback: () -> Unit) {
    val callback = FragmentReadyCallback(target, this, readyCallback)
    registerFragmentLifecycleCallbacks(callback, true)
}

/**
 * Sends the exception to Crashlytics, then an analytics event with its message and the class and
 * method of its top stack frame. A null event name becomes "exception", a null message becomes
 * "none", and any throwable raised while logging is swallowed, so this never throws to its caller.
 */
fun Context.logException(analyticsEventName: String? = "exception", throwable: Exception) {
    try{
        FirebaseCrashlytics.getInstance().recordException(throwable)

        val eventName = analyticsEventName ?: "exception"
        val objectMap = HashMap<String, String>()
        objectMap["message"] = throwable.message ?: "none"
        if(throwable.stackTrace.isNotEmpty()) {
            objectMap["class_name"] = throwable.stackTrace[0]?.className ?: "none"
            objectMap["method_name"] = throwable.stackTrace[0]?.methodName ?: "none"
        }
        trackEvent(eventName, objectMap)
    }
    catch (t: Throwable){

    }
}

/**
 * An empty map is treated like null and sent as a plain event, and a failure in the tracker is
 * swallowed.
 */
fun Context.trackEvent(eventName: String, params: Map<String, String>? = null) {
    try {
        val tracker = AnalyticsTracker.getInstance(this)
        if (params != null && params.isNotEmpty()) {
            tracker.logEventWithParams(eventName, params)
        } else {
            tracker.logEvent(eventName)
        }
    } catch (t: Throwable) {

    }
}

fun Context.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Context.showToastText(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * Converts with the system display metrics, not the app's resources, and truncates toward zero.
 */
fun Number.dpToPx(): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).toInt()

fun Number.spToPx(): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, toFloat(), Resources.getSystem().displayMetrics).toInt()

/**
 * Adding 0.5 before truncation rounds to the nearest pixel for positive values: 3dp at density 1.5
 * gives 4.5 + 0.5 = 5.
 */
fun dpToPxRounded(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

fun loadBitmapFromBase64(asset: ViewUtility.Asset, context: Context): Bitmap? {
    // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
    // returns null for bytes that aren't an image.
    val decodedString = Base64.decode(asset.base64src, Base64.DEFAULT)
    val options = BitmapFactory.Options()
    options.inDensity = 330
    // The target density is the source density times the screen density factor, so the decoder
    // scales the bitmap by that factor; at density 2.0 it comes out twice as wide as the source.
    options.inTargetDensity = (context.resources.displayMetrics.density * options.inDensity).toInt()
    return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size, options)
}

fun trackAdjustEvent(eventToken: String) {
    Adjust.trackEvent(AdjustEvent(eventToken))
}

/**
 * Folds case in two steps, upper then lower, so pairs that only match after the second mapping
 * still count as equal when ignoreCase is set.
 */
fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) return true
    if (!ignoreCase) return false
    val upperFirst = Character.toUpperCase(first)
    val upperSecond = Character.toUpperCase(second)
    return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
}

/**
 * klassName is the type name read from the input and may be null; a failed lookup goes to
 * throwSubtypeNotRegistered with that name and the base class.
 */
fun <T : Any> AbstractPolymorphicSerializer<T>.findPolymorphicDeserializer(
    decoder: CompositeDecoder,
    klassName: String?
): DeserializationStrategy<out T> =
    findPolymorphicSerializerOrNull(decoder, klassName) ?: throwSubtypeNotRegistered(klassName, baseClass)

/**
 * Looks the serializer up by the runtime class of value in the encoder's module. Anonymous classes
 * have no simple name, so the class's toString is used in the error.
 */
fun <T : Any> AbstractPolymorphicSerializer<T>.findPolymorphicSerializer(
    encoder: Encoder,
    value: T
): SerializationStrategy<T> =
    encoder.serializersModule.getPolymorphic(baseClass, value)
        ?: throwSubtypeNotRegistered(value::class.simpleName ?: value::class.toString(), baseClass)

/**
 * Goes through the application context, so any Context resolves the same component.
 */
fun getEntryPointFromApplication(context: Context, entryPoint: Class<*>): Any? =
    resolveComponent(context.applicationContext, entryPoint)

/**
 * Skips the addition for the empty context; otherwise plus lets elements of context replace those
 * of this with the same key.
 */
fun CoroutineContext.plusContext(context: CoroutineContext): CoroutineContext =
    if (context === EmptyCoroutineContext) this else this + context

/**
 * The activity's intent extras become the default arguments; a null factory provider fails at !!
 * with NullPointerException.
 */
fun getActivityViewModelFactory(activity: ComponentActivity, delegateFactory: ViewModelProvider.Factory): ViewModelProvider.Factory {
    val factoryProvider = resolveComponent(activity, ActivityFactoryEntryPoint::class.java).getViewModelFactoryProvider()!!
    return factoryProvider.create(activity, activity.intent?.extras, delegateFactory)
}

/**
 * Uses the fragment's arguments bundle, which may be null, as the default arguments.
 */
fun getFragmentViewModelFactory(fragment: Fragment, delegateFactory: ViewModelProvider.Factory): ViewModelProvider.Factory {
    val factoryProvider = resolveComponent(fragment, FragmentFactoryEntryPoint::class.java).getViewModelFactoryProvider()!!
    return factoryProvider.create(fragment, fragment.arguments, delegateFactory)
}

/**
 * Throws NullPointerException with the provides message when the module holds no application
 * context.
 */
fun provideApplicationContext(module: ContextModule): Context = checkProvidesNotNull(module.applicationContext)

/**
 * Gives an empty set when the key is absent; a set returned by SharedPreferences must not be
 * modified, so callers should copy it before changing it.
 */
fun getBlockedForumUserUids(context: Context): Set<String>? =
    context.getPreferenceStore().preferences.getStringSet("news.blocked_forum_user_uids", HashSet())

fun setBlockedForumUserUids(context: Context, uids: Set<String>) {
    context.getPreferenceStore().edit().putStringSet("news.blocked_forum_user_uids", uids).apply()
}

/**
 * Does nothing when the view has no parent or its parent isn't a ViewGroup, and returns the view
 * for chaining.
 */
fun View.removeFromParent(): View {
    (parent as? ViewGroup)?.removeView(this)
    return this
}

/**
 * Clamps out-of-range values to the Int limits. Math.round rounds half up, so 2.5 gives 3 and -2.5
 * gives -2.
 */
fun Double.roundToIntChecked(): Int {
    if (isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    return when {
        this > Int.MAX_VALUE -> Int.MAX_VALUE
        this < Int.MIN_VALUE -> Int.MIN_VALUE
        else -> Math.round(this).toInt()
    }
}

fun getSerializerOrNull(kClass: KClass<Any>): KSerializer<Any>? = kClass.serializerOrNull()

/**
 * Prefers the plugin-generated serializer and falls back to built-in ones; null means neither
 * exists.
 */
fun <T : Any> KClass<T>.serializerOrNull(): KSerializer<T>? =
    compiledSerializerImpl(this) ?: builtinSerializerOrNull(this)

/**
 * For a primitive such as Int::class this gives the primitive int class, not java.lang.Integer.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toJavaClass(): Class<T> = (this as ClassBasedDeclarationContainer).jClass as Class<T>

/**
 * Maps primitive classes to their boxed classes, such as int to java.lang.Integer; non-primitive
 * classes come back unchanged.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.toJavaObjectClass(): Class<T> {
    val jClass = (this as ClassBasedDeclarationContainer).jClass
    if (!jClass.isPrimitive) return jClass as Class<T>
    return when (jClass.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Void::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> jClass
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.toKotlinClass(): KClass<T> = Reflection.getOrCreateKotlinClass(this) as KClass<T>

/**
 * A null html becomes empty text. Each new span keeps the old span's start, end and flags, so the
 * clickable range stays the same.
 */
fun TextView.setHtmlWithLinkHandler(html: String?, handler: (String) -> Unit) {
    val spanned = HtmlCompat.fromHtml(html ?: "", 0)
    val builder = SpannableStringBuilder(spanned)
    val spans = builder.getSpans(0, spanned.length, URLSpan::class.java)
    // Replace every URL span by one that reports clicks to the handler
    for (span in spans) {
        val spanStart = builder.getSpanStart(span)
        val spanEnd = builder.getSpanEnd(span)
        val spanFlags = builder.getSpanFlags(span)
        builder.setSpan(LinkClickSpan(handler, span), spanStart, spanEnd, spanFlags)
        builder.removeSpan(span)
    }
    text = builder
}

fun <T> singletonSetOf(element: T): Set<T> = Collections.singleton(element)

/**
 * A single element gives an immutable singleton. More elements go into a LinkedHashSet sized by
 * mapCapacity, keeping first-seen order and folding duplicates, so (a, b, a) gives {a, b}.
 */
fun <T> setOfElements(vararg elements: T): Set<T> =
    if (elements.isNotEmpty()) {
        when (elements.size) {
            0 -> emptySet()
            1 -> singletonSetOf(elements[0])
            else -> elements.toCollectionOf(LinkedHashSet(mapCapacity(elements.size)))
        }
    } else {
        emptySet()
    }

/**
 * Gives -1 for an empty list.
 */
fun <T> List<T>.lastElementIndex(): Int = size - 1

/**
 * Gives -1 for an empty array.
 */
fun <T> Array<out T>.lastArrayIndex(): Int = size - 1

/**
 * Only IllegalAccessException is swallowed; a value of the wrong type still throws
 * IllegalArgumentException.
 */
fun Field.setValueQuietly(obj: Any, value: Any) {
    try {
        set(obj, value)
    } catch (e: IllegalAccessException) {
    }
}

/**
 * Every preference helper here goes through this one shared instance.
 */
fun Context.getPreferenceStore(): PreferenceStore = PreferenceStore.getInstance(this)

/**
 * A Collection is added in a single addAll call; any other Iterable is added item by item. The
 * result is true when at least one add changed the receiver, so a set given only duplicates
 * reports false.
 */
@Suppress("UNCHECKED_CAST")
fun <T> MutableCollection<in T>.addAllElements(elements: Iterable<T>): Boolean {
    if (elements is Collection) return addAll(elements as Collection<T>)
    var result = false
    for (item in elements) {
        if (add(item)) result = true
    }
    return result
}

/**
 * Exactly one character is required; empty and longer sequences throw different exceptions.
 */
fun CharSequence.singleChar(): Char = when (length) {
    0 -> throw NoSuchElementException("Char sequence is empty.")
    1 -> this[0]
    else -> throw IllegalArgumentException("Char sequence has more than one element.")
}

/**
 * addSuppressed throws IllegalArgumentException when given the throwable itself, so
 * self-suppression is skipped.
 */
fun Throwable.addSuppressedIfDistinct(exception: Throwable) {
    if (this !== exception) addSuppressed(exception)
}

/**
 * Exactly one element is required; empty and longer arrays throw different exceptions.
 */
fun CharArray.singleElement(): Char = when (size) {
    0 -> throw NoSuchElementException("Array is empty.")
    1 -> this[0]
    else -> throw IllegalArgumentException("Array has more than one element.")
}

/**
 * A transform wins over the element's type. A null element goes through append(CharSequence),
 * which writes the text "null"; chars are appended as chars and everything else via toString.
 */
fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element == null || element is CharSequence -> append(element as CharSequence?)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

/**
 * True only for PERMISSION_GRANTED; a denied permission gives false.
 */
fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * A null photo URL stays null instead of becoming the text "null".
 */
fun FirebaseUser.toForumUser(): ForumUser = ForumUser(uid, displayName, photoUrl?.toString())

/**
 * Nulls are matched by identity and other values by equals; returns the first matching index, or
 * -1 when there is none.
 */
fun <T> Array<out T>.indexOfElement(element: T): Int {
    if (element == null) {
        for (index in indices) {
            if (this[index] == null) return index
        }
    } else {
        for (index in indices) {
            if (element == this[index]) return index
        }
    }
    return -1
}

/**
 * The undo button is added only when an action is given; without one the snackbar just shows the
 * text.
 */
fun ViewGroup.showUndoSnackbar(@StringRes textResId: Int, action: (() -> Unit)? = null) {
    val snackbar = Snackbar.make(this, textResId, Snackbar.LENGTH_SHORT)
    if (action != null) {
        snackbar.setAction(R.string.undo_loud) { action() }
    }
    snackbar.show()
}

/**
 * constrainOnce makes a second iteration throw IllegalStateException, since the iterator can't be
 * rewound.
 */
fun <T> Iterator<T>.asOnceSequence(): Sequence<T> = Sequence { this }.constrainOnce()

fun <T> Continuation<T>.interceptedContinuation(): Continuation<T> = intercepted()

/**
 * Freezes a list builder: it becomes read-only and is returned as the built list.
 */
fun <E> List<E>.buildList(): List<E> {
    // The receiver must be a MutableListBuilder; anything else fails the cast with
    // ClassCastException. A non-null backing list throws IllegalStateException, and after the
    // check the same object is returned, now read-only.
    val listBuilder = this as MutableListBuilder<E>
    if (listBuilder.backing != null) throw IllegalStateException()
    listBuilder.checkIsMutable()
    listBuilder.isReadOnly = true
    return listBuilder
}

/**
 * With no connectivity service the device is assumed online. No active network, or one that is
 * neither connected nor connecting, gives false.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    var connected = true
    if (connectivityManager != null) {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting) {
            connected = false
        }
    }
    return connected
}

/**
 * The message uses the canonical class name, which is null for local and anonymous classes.
 */
fun <T> checkBuilderRequirement(requirement: T?, clazz: Class<T>) {
    if (requirement == null) {
        throw IllegalStateException(clazz.canonicalName + " must be set")
    }
}

/**
 * Lists of size 0 or 1 are left as they are; others get Collections.sort's stable natural-order
 * sort.
 */
fun <T : Comparable<T>> MutableList<T>.sortElements() {
    if (size > 1) Collections.sort(this)
}

/**
 * Throws a NullPointerException without a message.
 */
fun <T> requireNotNullValue(reference: T?): T {
    if (reference == null) throw NullPointerException()
    return reference
}

/**
 * Masks out only the night bits of uiMode, so other UI mode bits don't affect the result.
 */
fun Configuration.isInNightMode(): Boolean =
    (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

fun <T> checkProvidesNotNull(reference: T?): T {
    if (reference == null) {
        throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
    return reference
}

/**
 * Also accepts Unicode space characters that isWhitespace rejects, such as the no-break space.
 */
fun Char.isWhitespaceOrSpace(): Boolean = Character.isWhitespace(this) || Character.isSpaceChar(this)

fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")

/**
 * Only radixes from 2 through 36 pass; any other value throws IllegalArgumentException naming that
 * range.
 */
fun checkRadix(radix: Int): Int {
    if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(Character.MIN_RADIX, Character.MAX_RADIX)}")
    }
    return radix
}

fun <T> arrayIteratorOf(array: Array<T>): Iterator<T> = array.iterator()

/**
 * value is either a plain result or a Result failure box; only the box is unwrapped and rethrown.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
fun throwOnFailure(value: Any?) {
    if (value is Result.Failure) throw value.exception
}

/**
 * The message is formatted only on failure, so passing arguments costs nothing in the normal case.
 */
fun checkState(expression: Boolean, errorMessageTemplate: String, vararg errorMessageArgs: Any?) {
    if (!expression) {
        throw IllegalStateException(String.format(errorMessageTemplate, *errorMessageArgs))
    }
}

/**
 * Returns null unless title and link are both non-empty. Other missing text fields become "", and
 * savedDate is cleared.
 */
fun FeedEntry.toArticleEntry(): ArticleEntry? {
    val entryTitle = this.title
    val entryLink = this.link
    if (entryTitle.isNullOrEmpty() || entryLink.isNullOrEmpty()) return null
    val articleEntry = ArticleEntry()
    articleEntry.link = entryLink
    articleEntry.imageLink = this.imageLink ?: ""
    articleEntry.author = this.author ?: ""
    articleEntry.source = this.source ?: ""
    articleEntry.sourceUrl = this.sourceUrl ?: ""
    articleEntry.title = entryTitle
    articleEntry.publishedDate = this.publishedDate
    articleEntry.savedDate = null
    articleEntry.isRead = this.isRead
    articleEntry.isSaved = this.isSaved
    return articleEntry
}

/**
 * A null receiver is ignored. Without a cause, exceptions from close propagate; with one, they are
 * added to the cause as suppressed and not thrown.
 */
fun Closeable?.closeFinally(cause: Throwable?) {
    when {
        this == null -> {}
        cause == null -> close()
        else -> try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressedIfDistinct(closeException)
        }
    }
}

/**
 * Adds items in array order and returns destination, so a set passed in drops duplicates.
 */
fun <T, C : MutableCollection<in T>> Array<out T>.toCollectionOf(destination: C): C {
    for (item in this) {
        destination.add(item)
    }
    return destination
}

/**
 * default stands in only when the Iterable isn't a Collection and its size can't be read without
 * iterating.
 */
fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int =
    if (this is Collection<*>) size else default

/**
 * lazy without a mode argument is synchronized, so initializer runs at most once even across
 * threads.
 */
fun <T> synchronizedLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

/**
 * Returns null unless title and link are both non-empty; the builder gets -1L, and missing text
 * fields become "".
 */
fun ArticleEntry.toFeedEntry(): FeedEntry? {
    if (title.isNullOrEmpty() || link.isNullOrEmpty()) return null
    val builder = FeedEntry.Builder(-1L)
    builder.title(title!!)
    builder.link(link!!)
    builder.imageLink(imageLink ?: "")
    builder.author(author ?: "")
    builder.source(source ?: "")
    builder.sourceUrl(sourceUrl ?: "")
    builder.publishedDate = publishedDate
    builder.isRead = isRead
    builder.isSaved = isSaved
    return builder.build()
}

/**
 * Identical references, including two nulls, compare equal. null sorts before any value, and the
 * rest relies on first's own compareTo.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Comparable<*>> compareNullable(first: T?, second: T?): Int {
    if (first === second) return 0
    if (first == null) return -1
    if (second == null) return 1
    return (first as Comparable<Any>).compareTo(second)
}

fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

/**
 * Copies the whole sequence, then shrinks sizes 0 and 1 to immutable lists.
 */
fun <T> Sequence<T>.toReadOnlyList(): List<T> = toMutableListOf().optimizeReadOnlyList()

/**
 * Only the upper bound is checked; toIndex equal to size is allowed.
 */
fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

fun <T> listOfElements(vararg elements: T): List<T> =
    if (elements.isNotEmpty()) elements.asList() else emptyList()

/**
 * Sizes 0 and 1 give immutable lists; larger arrays are copied into a new ArrayList.
 */
fun <T> Array<out T>.toListCopy(): List<T> = when (size) {
    0 -> emptyList()
    1 -> singletonListOf(this[0])
    else -> ArrayList(this.asList())
}

/**
 * The positive button calls listener before dismissing, and the negative button only dismisses;
 * the dialog is created but not shown.
 */
fun createConfirmDialog(
    context: Context,
    title: String?,
    message: String?,
    listener: DialogInterface.OnClickListener?
): AlertDialog =
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { dialog, which ->
            listener?.onClick(dialog, which)
            // Dismissing here means the listener doesn't have to close the dialog itself.
            dialog.dismiss()
        }
        .setNegativeButton(android.R.string.cancel) { dialog, _ ->
            dialog.dismiss()
        }
        .create()

/**
 * Drops nulls and keeps the remaining elements in order in a new mutable list.
 */
fun <T : Any> listOfNonNull(vararg elements: T?): List<T> {
    val list = ArrayList<T>()
    for (element in elements) {
        if (element != null) list.add(element)
    }
    return list
}

/**
 * Consumes the sequence once, in order.
 */
fun <T> Sequence<T>.toMutableListOf(): MutableList<T> {
    val list = ArrayList<T>()
    for (item in this) {
        list.add(item)
    }
    return list
}

/**
 * Uses the preferred backend only when it loaded without error.
 */
fun createBackend(): Backend =
    if (PreferredBackend.loadError == null) PreferredBackend() else FallbackBackend()

/**
 * Builds the request without executing it. FORCE_NETWORK skips the HTTP cache, and a malformed url
 * makes Request.Builder throw IllegalArgumentException.
 */
fun createFeedCall(context: Context, url: String): Call {
    val client = HttpClientInitializer.getInstance(context)
    val request = Request.Builder()
        .url(url)
        .cacheControl(CacheControl.FORCE_NETWORK)
        .header("User-agent", "Mozilla/5.0 (compatible) AppleWebKit Chrome Safari")
        .addHeader("accept", "*/*")
        .build()
    return client.newCall(request)
}

/**
 * The returned continuation starts the block when resumed with Unit, and its result goes to
 * completion.
 */
fun <T> (suspend () -> T).createUninterceptedCoroutine(completion: Continuation<T>): Continuation<Unit> =
    createCoroutineUnintercepted(completion)

fun <R, T> (suspend R.() -> T).createUninterceptedCoroutineWithReceiver(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> = createCoroutineUnintercepted(receiver, completion)

/**
 * On API 28 and later the long version code is truncated to Int; any failure returns 0.
 */
@Suppress("DEPRECATION")
fun Context.getVersionCode(): Int {
    var versionCode = 0
    try {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // The long code's high part is lost in the toInt conversion.
        versionCode = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()).toInt()
    } catch (e: Exception) {
    }
    return versionCode
}

/**
 * The cast depends on Glide returning the app's GlideRequests type.
 */
fun glideRequests(context: Context): GlideRequests = Glide.with(context) as GlideRequests

fun glideRequestsFor(view: View): GlideRequests = Glide.with(view) as GlideRequests

fun glideRequestsForActivity(activity: FragmentActivity): GlideRequests = Glide.with(activity) as GlideRequests

/**
 * Wraps exception in Result's internal failure box, the form throwOnFailure unwraps.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
fun createFailure(exception: Throwable): Any = Result.Failure(exception)

fun <VM : ViewModel> Fragment.createViewModelLazy(
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    factoryProducer: (() -> ViewModelProvider.Factory)?
): Lazy<VM> {
    // Without a factory producer, the fragment's default view model factory is used.
    val factoryPromise = factoryProducer ?: { defaultViewModelProviderFactory }
    return ViewModelLazy(viewModelClass, storeProducer, factoryPromise)
}

/**
 * Shifts a negative remainder into range: -7 with divisor 3 gives -1, then 2.
 */
fun floorModulo(value: Int, divisor: Int): Int {
    val remainder = value % divisor
    return if (remainder < 0) remainder + divisor else remainder
}

/**
 * The upper bound of nextInt is exclusive, so last + 1 is used. When last is Int.MAX_VALUE the
 * range is shifted down by one instead: 5..MAX_VALUE draws from 4 until MAX_VALUE, then adds 1.
 * The full Int range uses plain nextInt().
 */
fun Random.nextIntInRange(range: IntRange): Int {
    if (range.isEmpty()) throw IllegalArgumentException("Cannot get random in empty range: $range")
    return if (range.last < Int.MAX_VALUE) {
        nextInt(range.first, range.last + 1)
    } else if (range.first > Int.MIN_VALUE) {
        nextInt(range.first - 1, range.last) + 1
    } else {
        nextInt()
    }
}

/**
 * Default implementation: nothing to set up on the tab layout.
 */
fun CustomContentActivity.TabLayoutCallback.onTabLayoutCreated(tabLayout: TabLayout) {
}

/**
 * Sizes the table so expectedSize entries stay under a 0.75 load factor: 2 gives 3, 10 gives 10 /
 * 0.75 + 1 = 14.33, so 14. Very large sizes give Int.MAX_VALUE, and negative ones pass through.
 */
fun mapCapacity(expectedSize: Int): Int = when {
    expectedSize < 0 -> expectedSize
    expectedSize < 3 -> expectedSize + 1
    expectedSize < 1073741824 -> (expectedSize / 0.75F + 1.0F).toInt()
    else -> Int.MAX_VALUE
}

/**
 * The one server setting ([LocalServer]): when it holds a base URL (a server on this machine),
 * [url] keeps its path and query and goes to that server.
 */
fun serverUrl(url: String): String {
    // A missing or unparsable base URL, or an unparsable url, returns url unchanged. Otherwise
    // only scheme, host and port are replaced, and the fragment and credentials stay too.
    val server = LocalServer.baseUrl()?.toHttpUrlOrNull() ?: return url
    val target = url.toHttpUrlOrNull() ?: return url
    return target.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build().toString()
}

/** The news-search RSS feed of [query] in the device's language and country. */
fun translate(context: Context, query: String): String {
    // Takes the first configured locale; an empty language becomes "en" and an empty country "US".
    // For German in Austria the tail is hl=de-AT&gl=AT&ceid=AT:de, and the query is
    // percent-encoded.
    val locale = context.resources.configuration.locales[0]
    val language = locale.language.ifEmpty { "en" }
    val country = locale.country.ifEmpty { "US" }
    return "https://news.google.com/rss/search?q=" + Uri.encode(query) +
        "&hl=$language-$country&gl=$country&ceid=$country:$language"
}

/** The list adapters' image loader. */
fun getRequestManager(context: Context): RequestManager = glideRequests(context)

/** Logs a failure that the caller goes on after. */
fun failureOf(t: Throwable) = Logger.e(t, "failure: %s", t.message)

/**
 * Checks that [url] gives an RSS or Atom feed; a feed found is returned by the search screen as
 * its result. The job fails (and is handed to its completion handler) when the address gives none.
 */
fun validateFeedUrl(activity: FeedSearchActivity, url: String): Job =
    activity.lifecycleScope.async {
        // Runs in the activity's lifecycle scope, so it is cancelled when the activity is
        // destroyed. The feed title falls back to the url, and the image url may be null.
        val feed = SyndFeedApi.Api.getSyndFeed(url)
            ?: throw IOException("no feed at $url")
        activity.returnFeedResult(FeedSearchResult(feed.title ?: url, url, feed.image?.url))
    }
