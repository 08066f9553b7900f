/*
 * Room entity for one saved draft, also Serializable; fields declared in the class body are left
 * out of the data class equals, hashCode and copy.
 */
package company.szkj.quickdraw.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
data class DraftLocalInfo(

    var userID: String,
    var drawSavePath: String,
    var drawJsonSpName: String,
    var publicCount: Int,

    @ColumnInfo(defaultValue = "0")
    var drawType: Int = 0,

    /**
     * 0 为自定义
     */
    @ColumnInfo(defaultValue = "0")
    var idResource: Int = 0
) : Serializable {

    /**
     * autoGenerate treats 0 as unset, so inserting with id 0 lets SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var createTime: String = ""

}
