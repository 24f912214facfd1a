package mod.herobrine.entertainment.dataclass

/**
 * One mod of become.json, filled by Gson: vb5kQ its key, vb5kd4 title, vb5ki1 description,
 * vb5kf2 picture and vb5kt3 pack (both under assets/glacier). liked: the user likes it.
 */
data class ModDataObj(
    val vb5kQ: String = "",
    val vb5kd4: String = "",
    val vb5ki1: String = "",
    val vb5kf2: String = "",
    val vb5kt3: String = "",
    var liked: Boolean = false
)
