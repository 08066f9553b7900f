/*
 * Room DAO for DraftLocalInfo rows that reads one user's drafts and adds, deletes or updates
 * drafts. None of its methods suspend, so each call blocks the calling thread.
 */
package company.szkj.quickdraw.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface DraftDao {

    /**
     * Returns every draft whose userID equals id, or an empty list when that user has none.
     */
    @Query("select * from DraftLocalInfo where userID=:id")
    fun queryDraftByUserID(id: String): MutableList<DraftLocalInfo>

    //增
    @Insert(onConflict = OnConflictStrategy.REPLACE) //主键冲突 覆盖旧数据
    fun addDraft(draftInfo: DraftLocalInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE) //主键冲突 覆盖旧数据
    fun addDraftList(draftInfoList: List<DraftLocalInfo>)

    //删
    @Delete
    fun deleteDraft(draftInfo: DraftLocalInfo)

    //改
    @Update(onConflict = OnConflictStrategy.REPLACE) //主键冲突 覆盖旧数据
    fun updateDraft(draftInfo: DraftLocalInfo)

}
