/*
 * Reads and writes the EventStorePruning table through a SqlDriver, one SQL statement per method.
 * Reads return Query objects keyed to the table name. Both writes call notifyQueries with that
 * name after executing, so listeners on any read here re-run. The two aggregate reads return 0 on
 * an empty table. trimPruningRecords caps the history to the newest rows by id.
 */
package link.socket.ampere.db.events

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

public class EventStorePruningQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come newest first by id. Every column is read with !!, so a null in any column throws.
   */
  public fun <T : Any> getPruningRecords(mapper: (
    id: Long,
    pruned_at: Long,
    dropped_count: Long,
    dropped_bytes: Long,
    first_sequence: Long,
    last_sequence: Long,
    store_bytes_before: Long,
    store_bytes_after: Long,
  ) -> T): Query<T> = Query(127_662_503, arrayOf("EventStorePruning"), driver, "EventStorePruning.sq", "getPruningRecords", """
  |SELECT EventStorePruning.id, EventStorePruning.pruned_at, EventStorePruning.dropped_count, EventStorePruning.dropped_bytes, EventStorePruning.first_sequence, EventStorePruning.last_sequence, EventStorePruning.store_bytes_before, EventStorePruning.store_bytes_after
  |FROM EventStorePruning
  |ORDER BY id DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Runs the same query, building an EventStorePruning from each row.
   */
  public fun getPruningRecords(): Query<EventStorePruning> = getPruningRecords { id, pruned_at,
      dropped_count, dropped_bytes, first_sequence, last_sequence, store_bytes_before,
      store_bytes_after ->
    EventStorePruning(
      id,
      pruned_at,
      dropped_count,
      dropped_bytes,
      first_sequence,
      last_sequence,
      store_bytes_before,
      store_bytes_after
    )
  }

  /**
   * COALESCE turns the NULL sum of an empty table into 0, so the !! below always gets a value.
   */
  public fun totalDroppedEvents(): Query<Long> = Query(475_177_087, arrayOf("EventStorePruning"),
      driver, "EventStorePruning.sq", "totalDroppedEvents", """
  |SELECT COALESCE(SUM(dropped_count), 0)
  |FROM EventStorePruning
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns the highest last_sequence across all passes, or 0 when none are recorded.
   */
  public fun lastPrunedSequence(): Query<Long> = Query(-1_050_349_445,
      arrayOf("EventStorePruning"), driver, "EventStorePruning.sq", "lastPrunedSequence", """
  |SELECT COALESCE(MAX(last_sequence), 0)
  |FROM EventStorePruning
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  public fun insertPruning(
    pruned_at: Long,
    dropped_count: Long,
    dropped_bytes: Long,
    first_sequence: Long,
    last_sequence: Long,
    store_bytes_before: Long,
    store_bytes_after: Long,
  ): QueryResult<Long> {
    val result = driver.execute(1_325_017_668, """
        |INSERT INTO EventStorePruning(
        |  pruned_at, dropped_count, dropped_bytes, first_sequence, last_sequence,
        |  store_bytes_before, store_bytes_after
        |)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          // The seven values bind in the order of the column list, so changing either order puts
          // values in the wrong columns.
          var parameterIndex = 0
          bindLong(parameterIndex++, pruned_at)
          bindLong(parameterIndex++, dropped_count)
          bindLong(parameterIndex++, dropped_bytes)
          bindLong(parameterIndex++, first_sequence)
          bindLong(parameterIndex++, last_sequence)
          bindLong(parameterIndex++, store_bytes_before)
          bindLong(parameterIndex++, store_bytes_after)
        }
    // Runs after execute, so listeners that re-query see the new row.
    notifyQueries(1_325_017_668) { emit ->
      emit("EventStorePruning")
    }
    return result
  }

  public fun trimPruningRecords(keep: Long): QueryResult<Long> {
    // Keeps the keep rows with the highest ids and deletes the rest; for example, keep 2 over ids
    // 1 to 5 leaves ids 4 and 5. With keep 0 the subquery is empty, so every row is deleted.
    val result = driver.execute(-1_284_952_185, """
        |DELETE FROM EventStorePruning
        |WHERE id NOT IN (
        |  SELECT id FROM EventStorePruning ORDER BY id DESC LIMIT ?
        |)
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, keep)
        }
    notifyQueries(-1_284_952_185) { emit ->
      emit("EventStorePruning")
    }
    return result
  }
}
