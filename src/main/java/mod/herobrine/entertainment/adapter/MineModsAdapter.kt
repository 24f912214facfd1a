/*
 * Lists mods as rows that show a picture and title and open Sticker on tap. The RecyclerView calls
 * onCreateViewHolder to inflate a row and onBindViewHolder to fill it from the list position. Each
 * bind decodes the picture from the app assets and sets a click listener. That listener writes the
 * tapped mod into Bog's shared selectedModDataObj before it starts Sticker, so Sticker can read
 * which mod was chosen.
 */
package mod.herobrine.entertainment.adapter

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import mod.herobrine.entertainment.R
import mod.herobrine.entertainment.activity.Bog
import mod.herobrine.entertainment.activity.Sticker
import mod.herobrine.entertainment.dataclass.ModDataObj

/**
 * Shows each mod's picture and title; a tap hands the mod to Sticker through Bog's companion.
 */
class MineModsAdapter(val mineMods: List<ModDataObj>) :
    RecyclerView.Adapter<MineModsAdapter.MineModHolder>() {

    /**
     * Looks up both child views once, when the row is created, so rebinding a reused row does not
     * search the view tree again.
     */
    class MineModHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mineImageView: ImageView = view.findViewById(R.id.mine_item_image)
        val mineTitleTextView: TextView = view.findViewById(R.id.mine_item_title)
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself; parent is still passed
     * so the row's layout params are resolved against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MineModHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.mine_mod_item, parent, false))

    override fun getItemCount() = mineMods.size

    override fun onBindViewHolder(holder: MineModHolder, position: Int) {
        val mineMod = mineMods[position]
        holder.mineTitleTextView.text = mineMod.vb5kd4
        // The file name is vb5kf2 under the glacier asset folder, so "a.png" opens
        // "glacier/a.png"; use closes the stream once it is decoded, and the decode runs on every
        // bind.
        holder.mineImageView.setImageBitmap(holder.itemView.context.assets
            .open("glacier/" + mineMod.vb5kf2).use { BitmapFactory.decodeStream(it) })
        holder.itemView.setOnClickListener {
            // The mod is stored before startActivity so it is already set when Sticker is created.
            Bog.selectedModDataObj = mineMod
            // Sticker is started from Bog.activityCon, not from the row's own context.
            Bog.activityCon.startActivity(Intent(Bog.activityCon, Sticker::class.java))
        }
    }
}
