package mod.herobrine.entertainment.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mod.herobrine.entertainment.R
import mod.herobrine.entertainment.activity.Bog.Companion.mineModDataObjs
import mod.herobrine.entertainment.dataclass.ModDataObj
import org.json.JSONObject

class District : AppCompatActivity() {


    lateinit var loadMineAppTextView: TextView
    lateinit var tmpJsonMineObject:JSONObject


    /*
    * first open become.json and
    * write objects from json to list
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_loading_activity)


        loadMineAppTextView = findViewById(R.id.loading_textview_message)

//        show loading animation, then open Bog
        CoroutineScope(Dispatchers.Main).launch {
            loadingMineAnimateFun()
            val intent = Intent(this@District, Bog::class.java)
            startActivity(intent)
            finish()
        }

        // The list is assigned on the main thread before the background load fills it. That load
        // is not awaited; only the three-second animation precedes opening Bog.
        mineModDataObjs = ArrayList()



        // Reads the asset off the main thread. Flags are read after parsing because they are
        // applied to the parsed list.
        GlobalScope.launch {

            // open become.json as json object
            tmpJsonMineObject = JSONObject(
            applicationContext.assets.open("become.json").bufferedReader()
                .use { it.readText() })

            // get mine object and write to the mineModDataObjs
            readMineMods()

            //read selector item from shared preferences
            readSelectorMineMods()


        }




    }


    /**
     * Sets view text, so it must run on the main dispatcher.
     */
    suspend fun loadingMineAnimateFun() {
        delay(1000)
        loadMineAppTextView.text = resources.getString(R.string.loading_var) + "."
        delay(1000)
        loadMineAppTextView.text = resources.getString(R.string.loading_var) + ".."
        delay(1000)
        loadMineAppTextView.text = resources.getString(R.string.loading_var) + "..."
    }



    /* gets mods from mine json file and
    * write to the mineModDataObjs
     */
    suspend fun readMineMods(){
        // Reads keys "0" to "19" under "5-vb5k_list". A missing or malformed entry is skipped, so
        // the list can hold fewer than 20 mods.
        for(i in 0..19){

            try {

            mineModDataObjs.add(
                Gson().fromJson(tmpJsonMineObject
                    .getJSONObject("5-vb5k_list")
                    .getJSONObject(i.toString()).toString(), ModDataObj::class.java))
            }catch (e:Exception){}
        }
    }

    /* read selector
     * from shared preferences
     * and set it as liked
     * of each mod object
     */
    private fun readSelectorMineMods(){

        for(i in mineModDataObjs){


            // Mods never saved default to false.
            i.liked = getSharedPreferences("Selector", MODE_PRIVATE).getBoolean(i.vb5kQ
                ,false)
        }


    }




}
