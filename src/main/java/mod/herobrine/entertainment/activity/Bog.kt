/*
 * Shows a screen with two tabs, all mods and favorites, inside a navigation host, and switches
 * between them when one of two text views is tapped. The active tab's label is dark, the other's
 * is muted, and the active label is made unclickable. The companion object holds state kept across
 * the class: the mod list, a selected mod, a tab index (1 for mods, 13 for favorites) and this
 * activity as a context. When the screen stops, each mod's liked flag is saved under its vb5kQ
 * key.
 */
package mod.herobrine.entertainment.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import mod.herobrine.entertainment.R
import mod.herobrine.entertainment.dataclass.ModDataObj

class Bog : AppCompatActivity() {

    lateinit var favoritesNavigateTextView:TextView
    lateinit var modsNavigateTextView:TextView




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.minemods_avtivity_main)

        // Both click listeners capture this controller, so it stays tied to the navigation host
        // found here.
        var navigateControlObject = findNavController(R.id.activity_controler_f)

        // for navigate go from district activity for mineActivity
        navigateControlObject.navigate(R.id.myminecraft_allmods)

        favoritesNavigateTextView = findViewById(R.id.navigate_text_favorite)
        modsNavigateTextView = findViewById(R.id.navigate_text_mods)

        // navigate menu
        modsNavigateTextView.setTextColor(Color.parseColor("#170341"))
        favoritesNavigateTextView.setTextColor(Color.parseColor("#9D6D8B"))


        positionIndexList = 1
        activityCon = this

        modsNavigateTextView.setOnClickListener {
            positionIndexList = 1
            // Making the active tab unclickable stops repeated taps from navigating to favorites
            // again or popping back twice.
            modsNavigateTextView.isClickable = false
            favoritesNavigateTextView.isClickable = true
            // Going back to mods pops the current destination instead of navigating forward.
            navigateControlObject.navigateUp()
            changeNavigateColorTextView(true)
        }


        favoritesNavigateTextView.setOnClickListener{
            positionIndexList = 13
            favoritesNavigateTextView.isClickable = false
            modsNavigateTextView.isClickable = true
            navigateControlObject.navigate(R.id.myminecraft_likes)
            changeNavigateColorTextView(false)

        }


    }

    /**
     * true marks mods as active and favorites as muted; false swaps the two colors.
     */
    private fun changeNavigateColorTextView(textSelectorParam:Boolean){

        if(textSelectorParam){
            modsNavigateTextView.setTextColor(Color.parseColor("#170341"))
            favoritesNavigateTextView.setTextColor(Color.parseColor("#9D6D8B"))
        }else{
            modsNavigateTextView.setTextColor(Color.parseColor("#9D6D8B"))
            favoritesNavigateTextView.setTextColor(Color.parseColor("#170341"))
        }


    }

    companion object{
        @JvmStatic
        var selectedModDataObj:ModDataObj? = null
        @JvmStatic
        lateinit var mineModDataObjs:ArrayList<ModDataObj>
        @JvmStatic
        var positionIndexList:Int = 1
        @JvmStatic
        lateinit var activityCon:Context
    }

    override fun onBackPressed() {
        // Starting the home screen in a new task moves the user away without finishing this
        // activity.
        var setIntent = Intent(Intent.ACTION_MAIN)
        setIntent.addCategory(Intent.CATEGORY_HOME)
        setIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(setIntent)
    }

        /* write information about details
         * write at the shared preferences
         */
    override fun onStop() {
        // mineModDataObjs is lateinit, so this loop throws if the list was never assigned. Each
        // mod gets its own commit to the same "Selector" file.
        for(i in mineModDataObjs){
            getSharedPreferences("Selector",
                MODE_PRIVATE)
                .edit().putBoolean(i.vb5kQ,i.liked)
                    .commit()
        }

        super.onStop()
    }


}
