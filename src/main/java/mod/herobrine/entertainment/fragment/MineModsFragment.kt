/*
 * Shows a vertical mod list that Bog uses for both tabs. The list is built in code in
 * onCreateView. It is handed a new adapter on every resume, filled from Bog's shared
 * mineModDataObjs and chosen by Bog.positionIndexList.
 */
package mod.herobrine.entertainment.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mod.herobrine.entertainment.activity.Bog
import mod.herobrine.entertainment.adapter.MineModsAdapter

/**
 * Both navigation destinations: every mod when Bog.positionIndexList is 1, the liked ones when it
 * is 13.
 */
class MineModsFragment : Fragment() {

    /**
     * lateinit is safe here because onCreateView always runs before onResume reads this field.
     */
    lateinit var mineModsRecyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The RecyclerView is created directly with no layout file and is itself the fragment's
        // root view.
        mineModsRecyclerView = RecyclerView(inflater.context)
        mineModsRecyclerView.layoutManager = LinearLayoutManager(inflater.context)
        return mineModsRecyclerView
    }

    // Filtered on each resume, so a like changed in Sticker shows on return.
    override fun onResume() {
        super.onResume()
        // A new adapter is built from a new list each time, so the rows show the likes and the tab
        // as they are at this resume; a value of 13 keeps only liked mods, and any other value
        // keeps all of them.
        mineModsRecyclerView.adapter = MineModsAdapter(
            if (Bog.positionIndexList == 13) Bog.mineModDataObjs.filter { it.liked }
            else Bog.mineModDataObjs.toList())
    }
}
