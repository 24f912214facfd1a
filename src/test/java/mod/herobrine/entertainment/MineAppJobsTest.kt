/*
 * Robolectric tests run the app from the launcher screen to the list, the detail screen, download
 * and install, and back. startApp opens District, waits for its background load to fill
 * Bog.mineModDataObjs, and builds Bog from the intent District started. Helpers read the
 * RecyclerView that the fragment puts in Bog's container, and they open Sticker by clicking a row.
 * Saved likes live in the "Selector" preferences, keyed by each mod's vb5kQ. Tests write to these
 * preferences before startApp, so the load picks them up.
 */
package mod.herobrine.entertainment

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import mod.herobrine.entertainment.activity.Bog
import mod.herobrine.entertainment.activity.District
import mod.herobrine.entertainment.activity.Sticker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The Robolectric runner provides the Android framework classes, the main looper and the shadows
 * used below.
 */
@RunWith(RobolectricTestRunner::class)
class MineAppJobsTest {
    /**
     * These are getters, so every use reads the looper and application of the test that is
     * running.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val app get() = RuntimeEnvironment.getApplication()
    private val selector get() = app.getSharedPreferences("Selector", 0)
    /**
     * Compared as exact ordered lists, so the rows must appear in this order.
     */
    private val allTitles = listOf("Stone Tools", "Night Sky", "River House")

    /** District's load runs on a background thread that the app does not await. */
    private fun waitForLoad() {
        // The poll ends when three mods are loaded and every liked flag matches its saved
        // preference, or after 5 seconds; on timeout it returns quietly and the later asserts
        // fail.
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline && !(Bog.mineModDataObjs.size == 3 &&
                Bog.mineModDataObjs.all { it.liked == selector.getBoolean(it.vb5kQ, false) }))
            Thread.sleep(10)
    }

    /** Starts District as the launcher does and opens the Bog that it starts. */
    private fun startApp(): ActivityController<Bog> {
        val district = Robolectric.buildActivity(District::class.java).setup().get()
        waitForLoad()
        // Four seconds covers the three one-second ticks after which District is seen to have
        // started Bog.
        looper.idleFor(Duration.ofSeconds(4))
        // nextStartedActivity removes the intent it returns, so Bog is built with exactly what
        // District sent.
        return Robolectric.buildActivity(Bog::class.java, shadowOf(district).nextStartedActivity).setup()
    }

    private fun shownItems(bog: Bog): List<View> {
        // Idling first runs pending fragment and layout work, so the rows exist before they are
        // counted.
        looper.idle()
        // Only children the RecyclerView has laid out are returned, which here is all three rows.
        val list = bog.findViewById<ViewGroup>(R.id.activity_controler_f).getChildAt(0) as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun shownTitles(bog: Bog) =
        shownItems(bog).map { it.findViewById<TextView>(R.id.mine_item_title).text.toString() }

    private fun openSticker(bog: Bog, index: Int): Sticker {
        // The click runs the adapter's listener, which sets Bog.selectedModDataObj and starts
        // Sticker; that intent builds the Sticker.
        shownItems(bog)[index].performClick()
        return Robolectric.buildActivity(Sticker::class.java, shadowOf(bog).nextStartedActivity).setup().get()
    }

    /** Opens the mod from Bog's current list, clicks its like box and comes back with the arrow. */
    private fun toggleLike(bogController: ActivityController<Bog>, index: Int) {
        val sticker = openSticker(bogController.get(), index)
        // Bog is paused and stopped as it would be behind Sticker; restart().resume() then runs
        // the fragment's onResume, which filters the list again.
        bogController.pause().stop()
        sticker.findViewById<CheckBox>(R.id.selector_mine40_checkbox).performClick()
        sticker.findViewById<View>(R.id.group40_back).performClick()
        assertTrue(sticker.isFinishing)
        bogController.restart().resume()
    }

    private fun downloadButton(sticker: Sticker) = sticker.findViewById<Button>(R.id.dowload_file_button)

    @Test
    fun startShowsLoadingThenOpensBogWithModsAndSavedLikes() {
        // commit writes at once, so the load sees night_sky as liked; that is the second mod,
        // which gives false, true, false.
        selector.edit().putBoolean("night_sky", true).commit()
        val district = Robolectric.buildActivity(District::class.java).setup().get()
        val text = district.findViewById<TextView>(R.id.loading_textview_message)
        // The message gains one dot per second.
        for (dots in listOf(".", "..", "...")) {
            looper.idleFor(Duration.ofSeconds(1))
            assertEquals("Loading$dots", text.text.toString())
        }
        // This is checked before waitForLoad, so Bog starts on the timer without waiting for the
        // load.
        assertEquals(Bog::class.java.name, shadowOf(district).nextStartedActivity.component!!.className)
        waitForLoad()
        assertEquals(allTitles, Bog.mineModDataObjs.map { it.vb5kd4 })
        assertEquals(listOf(false, true, false), Bog.mineModDataObjs.map { it.liked })
    }

    @Test
    fun modsTabListsEveryLoadedModWithPictureAndTitle() {
        val bog = startApp().get()
        assertEquals(allTitles, shownTitles(bog))
        // A drawable shows that the picture asset was decoded.
        assertNotNull(shownItems(bog)[0].findViewById<ImageView>(R.id.mine_item_image).drawable)
    }

    @Test
    fun favoritesTabListsLikedModsOnlyAndModsTabComesBack() {
        selector.edit().putBoolean("river_house", true).commit()
        val bog = startApp().get()
        val mods = bog.findViewById<TextView>(R.id.navigate_text_mods)
        val favorites = bog.findViewById<TextView>(R.id.navigate_text_favorite)
        favorites.performClick()
        assertEquals(listOf("River House"), shownTitles(bog))
        // The chosen tab takes the first colour and the other tab takes the second; clicking Mods
        // swaps them.
        assertEquals(Color.parseColor("#170341"), favorites.currentTextColor)
        assertEquals(Color.parseColor("#9D6D8B"), mods.currentTextColor)
        mods.performClick()
        assertEquals(allTitles, shownTitles(bog))
        assertEquals(Color.parseColor("#170341"), mods.currentTextColor)
        assertEquals(Color.parseColor("#9D6D8B"), favorites.currentTextColor)
    }

    @Test
    fun tappingAModOpensStickerOnThatMod() {
        val sticker = openSticker(startApp().get(), 1)
        assertEquals("Night Sky", sticker.findViewById<TextView>(R.id.title_mine40_text).text.toString())
        assertEquals("Brighter stars at night.", sticker.findViewById<TextView>(R.id.desc_mine40_text).text.toString())
    }

    @Test
    fun likeShowsInFavoritesIsSavedOnStopAndUnlikeRemovesIt() {
        val first = startApp()
        toggleLike(first, 2)
        first.get().findViewById<View>(R.id.navigate_text_favorite).performClick()
        assertEquals(listOf("River House"), shownTitles(first.get()))
        // The second start loads again, and waitForLoad needs the liked flags to match the
        // preferences, so River House showing again means stopping Bog saved the like.
        first.pause().stop()

        val second = startApp()
        second.get().findViewById<View>(R.id.navigate_text_favorite).performClick()
        assertEquals(listOf("River House"), shownTitles(second.get()))
        // Index 0 of the Favorites list is River House; unliking it and returning leaves the list
        // empty.
        toggleLike(second, 0)
        assertEquals(emptyList<String>(), shownTitles(second.get()))
    }

    @Test
    fun downloadAsksForThePermissionThenCopiesThePackWhole() {
        val sticker = openSticker(startApp().get(), 0)
        val button = downloadButton(sticker)
        button.performClick()
        looper.idle()
        // Request code 2 is the one the callback below answers, and the button stays unclickable
        // while the request is pending.
        assertEquals(2, shadowOf(sticker).lastRequestedPermission.requestCode)
        assertFalse(button.isClickable)

        sticker.onRequestPermissionsResult(2, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        looper.idle()
        assertEquals("Downloading", button.text.toString())
        // The copy in filesDir must equal the asset byte for byte.
        assertArrayEquals(sticker.assets.open("glacier/stone_tools.mcpack").readBytes(),
            File(sticker.filesDir, "stone_tools.mcpack").readBytes())
        // Two seconds later the button reads Install and can be clicked again.
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals("Install", button.text.toString())
        assertTrue(button.isClickable)

        // Writing to filesDir needs no permission, so a denied request still copies the pack.
        val denied = openSticker(startApp().get(), 2)
        downloadButton(denied).performClick()
        denied.onRequestPermissionsResult(2, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // The two seconds let the denied path reach Install too.
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals("Install", downloadButton(denied).text.toString())
        assertTrue(File(denied.filesDir, "river_house.mcpack").exists())
    }

    @Test
    fun installOpensTheCopyThroughTheFileProviderOrElseTheStorePage() {
        // Granting the permission beforehand means the click goes straight to copying, with no
        // result callback.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val sticker = openSticker(startApp().get(), 1)
        val button = downloadButton(sticker)
        button.performClick()
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals("Install", button.text.toString())
        button.performClick()
        val view = shadowOf(sticker).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The URI is built from the FileProvider authority and its packs path, and the read flag
        // lets the app that receives it open the file.
        assertEquals("content://mod.herobrine.entertainment.fileProvider/packs/night_sky.mcpack", view.data.toString())
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // With nothing to open the pack, the store page opens instead.
        val store = Uri.parse(sticker.minePlayMarketUrl)
        // Only the store URL has a handler; with checkActivities(true), Robolectric refuses starts
        // that nothing resolves, so the pack view fails and the store page opens.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, store),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        shadowOf(app).checkActivities(true)
        button.performClick()
        assertEquals(store, shadowOf(sticker).nextStartedActivity.data)
    }

    @Test
    fun backArrowReturnsToTheListAndBackOnBogOpensHome() {
        val bogController = startApp()
        toggleLike(bogController, 0)
        // A like changed and returned from does not narrow the Mods tab.
        assertEquals(allTitles, shownTitles(bogController.get()))
        // Back on Bog starts the home screen and leaves Bog unfinished.
        bogController.get().onBackPressed()
        assertTrue(shadowOf(bogController.get()).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(bogController.get().isFinishing)
    }
}
