package co.obdato.zoomplayerkotlin.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "loops_table")
data class VideoLoop(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
    val path: String,
    val start: Long,
    val end: Long
) : Serializable
