/*
 * Room queries over saved batches: newest first by descending id, single inserts, and deleting
 * every row.
 */
package com.obvedex.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TaskDao {

    @Query("SELECT * FROM ResponseData ORDER BY id DESC")
    List<ResponseData> getAll();

    @Insert
    void insert(ResponseData responseData);

    @Query("DELETE FROM ResponseData")
    void deleteall();
}
