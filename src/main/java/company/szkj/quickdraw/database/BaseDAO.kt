/*
 * Generic Room DAO contract giving suspend insert, delete and update for any entity type, each in
 * single-object and list form; inserts and updates replace the existing row when primary keys
 * conflict.
 */
package company.szkj.quickdraw.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

@Dao
interface BaseDAO<T> {

    //增
    @Insert(onConflict = OnConflictStrategy.REPLACE) //主键冲突 覆盖旧数据
    suspend fun insert(list: List<T>)

    @Insert(onConflict = OnConflictStrategy.REPLACE) //主键冲突 覆盖旧数据
    suspend fun insert(obj: T)

    //删
    @Delete
    suspend fun delete(list: List<T>)

    /**
     * Room matches the row to remove by the entity's primary key; other field values are not
     * compared.
     */
    @Delete
    suspend fun delete(obj: T)

    //改
    @Update(onConflict = OnConflictStrategy.REPLACE) //主键冲突 覆盖旧数据
    suspend fun update(list: List<T>)

    @Update(onConflict = OnConflictStrategy.REPLACE) //主键冲突 覆盖旧数据
    suspend fun update(obj: T)
}
