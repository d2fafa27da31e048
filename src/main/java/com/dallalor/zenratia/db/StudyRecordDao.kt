/*
 * Room DAO for study_record rows; get finds a row by flow_id and returns null when none matches.
 */
package com.dallalor.zenratia.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/*************************************
 * 学习流水的增、删、改、查
 */
@Dao
interface StudyRecordDao {
    @Insert
    fun insert(insert: StudyRecordEntity?)

    /**
     * Update and delete match rows by the entity's primary key.
     */
    @Update
    fun update(entity: StudyRecordEntity?)

    @Delete
    fun delete(entity: StudyRecordEntity?)

    @Query("select * from study_record where flow_id= :flowID")
    fun get(flowID:String) : StudyRecordEntity?

    @Query("select * from study_record")
    fun getAll() : List<StudyRecordEntity>?
}
