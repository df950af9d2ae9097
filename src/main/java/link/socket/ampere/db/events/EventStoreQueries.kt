/*
 * Wraps a SQLDelight SqlDriver with typed reads and writes over the single EventStore table, an
 * event log ordered by a numeric sequence column. Every read comes as a pair: a generic form that
 * reads the ten columns from the cursor by position and hands them to a caller mapper, and a form
 * that delegates to it with a mapper that builds EventStore rows. Parameterised reads are backed
 * by private inner Query subclasses that bind their arguments on each execution and register
 * listeners under the table name "EventStore". insertEvent and deleteEventsUpToSequence notify
 * that same name after executing, so every live query over the table is told to re-run.
 * nextSequence gives a value for insertEvent's sequence column, and totalPayloadBytes with
 * oldestPayloadSizes report the payload sizes from which a cutoff for deleteEventsUpToSequence can
 * be chosen.
 */
package link.socket.ampere.db.events

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Inherits transaction support and notifyQueries from TransacterImpl, and uses the inherited
 * driver both to run statements and to attach listeners. The only change-notification key used
 * anywhere is the table name "EventStore", so any write made through this class invalidates every
 * listening query, whichever rows were touched.
 */
public class EventStoreQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Returns the next available sequence number for a new event
   *
   * Uses MAX(sequence) + 1.
   * If the table is empty, starts at 1.
   */
  public fun nextSequence(): Query<Long> = Query(559735981, arrayOf("EventStore"), driver, "EventStore.sq",
      "nextSequence", """
  |SELECT COALESCE(MAX(sequence), 0) + 1
  |FROM EventStore
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns every row newest first, meaning highest sequence first, and passes each row's columns
   * to mapper in SELECT order. Indexes 5 (run_id) and 7 (caused_by) are read without !! because
   * those columns may hold NULL; the other eight are asserted non-null and would throw on a NULL
   * value. The SQL has no parameters, so the plain Query factory is enough here and no private
   * subclass is needed. Every generic read below repeats this same index-to-column mapping, so a
   * change to the column list has to be made in all of them together.
   */
  public fun <T : Any> getAllEvents(mapper: (
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long
  ) -> T): Query<T> = Query(-587506627, arrayOf("EventStore"), driver, "EventStore.sq", "getAllEvents",
      """
  |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
  |FROM EventStore
  |ORDER BY sequence DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Maps each row straight into EventStore, with the arguments in the same order as the columns.
   * For example, a table holding sequences 1, 2 and 3 yields EventStore objects in the order 3, 2,
   * 1.
   */
  public fun getAllEvents(): Query<EventStore> = getAllEvents { event_id, event_type, source_id,
      timestamp, payload, run_id, sequence, caused_by, recorded_at, truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves all events of a specific type, in descending order
   *
   * Most recent first.
   */
  public fun <T : Any> getEventsByType(event_type: String, mapper: (
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long
  ) -> T): Query<T> = GetEventsByTypeQuery(event_type) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves all events of a specific type, in descending order
   *
   * Most recent first.
   */
  public fun getEventsByType(event_type: String): Query<EventStore> = getEventsByType(event_type) {
      // The second lambda parameter is named event_type_ so that it does not shadow the outer
      // event_type argument. The row's own value is the one stored, and it always equals the
      // filter value, because the WHERE clause tests it with =.
      event_id, event_type_, source_id, timestamp, payload, run_id, sequence, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type_,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves all events since a given timestamp
   */
  public fun <T : Any> getEventsSince(timestamp: Long, mapper: (
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long
  ) -> T): Query<T> = GetEventsSinceQuery(timestamp) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves all events since a given timestamp
   */
  public fun getEventsSince(timestamp: Long): Query<EventStore> = getEventsSince(timestamp) {
      // timestamp_ is the row's timestamp, kept apart from the outer cutoff. Every returned row
      // therefore has timestamp_ >= timestamp, and, unlike getEventsByType, the rows come back in
      // ascending sequence order.
      event_id, event_type, source_id, timestamp_, payload, run_id, sequence, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp_,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves all events since a given sequence number
   */
  public fun <T : Any> getEventsSinceSequence(sequence: Long, mapper: (
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long
  ) -> T): Query<T> = GetEventsSinceSequenceQuery(sequence) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves all events since a given sequence number
   */
  public fun getEventsSinceSequence(sequence: Long): Query<EventStore> = getEventsSinceSequence(sequence)
      {
      // sequence_ is the row's own sequence, kept apart from the outer lower bound. The bound is
      // inclusive, so passing 5 returns sequences 5, 6, 7 and onward; passing the last sequence
      // already read returns that row again, while passing it plus one does not.
      event_id, event_type, source_id, timestamp, payload, run_id, sequence_, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence_,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves events in a specific sequence range (inclusive)
   */
  public fun <T : Any> getEventsBySequenceRange(
    fromSequence: Long,
    toSequence: Long,
    mapper: (
      event_id: String,
      event_type: String,
      source_id: String,
      timestamp: Long,
      payload: String,
      run_id: String?,
      sequence: Long,
      caused_by: String?,
      recorded_at: Long,
      truncated: Long
    ) -> T,
  ): Query<T> = GetEventsBySequenceRangeQuery(fromSequence, toSequence) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves events in a specific sequence range (inclusive)
   */
  public fun getEventsBySequenceRange(fromSequence: Long, toSequence: Long): Query<EventStore> =
      getEventsBySequenceRange(fromSequence, toSequence) {
    // No renaming is needed here, because the outer bounds are named fromSequence and toSequence.
    // Both bounds are inclusive, so (3, 5) yields sequences 3, 4 and 5, and a fromSequence greater
    // than toSequence yields no rows.
    event_id, event_type, source_id, timestamp, payload, run_id, sequence, caused_by, recorded_at,
    truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves events caused by a specific event (causality chain)
   */
  public fun <T : Any> getEventsCausedBy(caused_by: String?, mapper: (
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long
  ) -> T): Query<T> = GetEventsCausedByQuery(caused_by) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves events caused by a specific event (causality chain)
   */
  public fun getEventsCausedBy(caused_by: String?): Query<EventStore> = getEventsCausedBy(caused_by) {
      // caused_by_ is the row's value. When the outer caused_by is null, the query selects the
      // rows whose caused_by IS NULL, meaning events with no recorded cause, instead of matching
      // nothing.
      event_id, event_type, source_id, timestamp, payload, run_id, sequence, caused_by_, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence,
      caused_by_,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves a specific event by its ID
   */
  public fun <T : Any> getEventById(event_id: String, mapper: (
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long
  ) -> T): Query<T> = GetEventByIdQuery(event_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves a specific event by its ID
   */
  public fun getEventById(event_id: String): Query<EventStore> = getEventById(event_id) { event_id_,
      event_type, source_id, timestamp, payload, run_id, sequence, caused_by, recorded_at, truncated ->
    EventStore(
      event_id_,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves events within a time range
   */
  public fun <T : Any> getEventsBetween(
    timestamp: Long,
    timestamp_: Long,
    mapper: (
      event_id: String,
      event_type: String,
      source_id: String,
      timestamp: Long,
      payload: String,
      run_id: String?,
      sequence: Long,
      caused_by: String?,
      recorded_at: Long,
      truncated: Long
    ) -> T,
  ): Query<T> = GetEventsBetweenQuery(timestamp, timestamp_) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves events within a time range
   */
  public fun getEventsBetween(timestamp: Long, timestamp_: Long): Query<EventStore> =
      getEventsBetween(timestamp,
      timestamp_) {
      // The row's timestamp is named timestamp__ because timestamp and timestamp_ already name the
      // outer lower and upper bounds. Every stored value lies within [timestamp, timestamp_], both
      // ends inclusive.
      event_id, event_type, source_id, timestamp__, payload, run_id, sequence, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp__,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves all events for a specific run ID
   */
  public fun <T : Any> getEventsByRunId(run_id: String?, mapper: (
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long
  ) -> T): Query<T> = GetEventsByRunIdQuery(run_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves all events for a specific run ID
   */
  public fun getEventsByRunId(run_id: String?): Query<EventStore> = getEventsByRunId(run_id) {
      // run_id_ is the row's value. A null outer run_id selects the rows that have no run id,
      // because GetEventsByRunIdQuery switches the comparison to IS when the argument is null.
      event_id, event_type, source_id, timestamp, payload, run_id_, sequence, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id_,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves all events that have a specific run ID or contain a specific run ID in their payload
   *
   * Note: Uses LIKE matching on payload.
   */
  public fun <T : Any> getEventsByRunIdOrPayload(run_id: String?, mapper: (
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long
  ) -> T): Query<T> = GetEventsByRunIdOrPayloadQuery(run_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves all events that have a specific run ID or contain a specific run ID in their payload
   *
   * Note: Uses LIKE matching on payload.
   */
  public fun getEventsByRunIdOrPayload(run_id: String?): Query<EventStore> = getEventsByRunIdOrPayload(run_id)
      {
      // A row can match because its payload text contains run_id even when its own run_id column
      // differs, so run_id_ need not equal the argument. For example, with the argument "r1", a
      // row whose run_id is null but whose payload contains r1 is returned. When the argument is
      // null, the LIKE pattern concatenates to NULL and matches nothing, leaving only the rows
      // whose run_id IS NULL.
      event_id, event_type, source_id, timestamp, payload, run_id_, sequence, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id_,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves events within a time range, filtered by event types
   *
   * Supports querying with both time range and event type filters.
   */
  public fun <T : Any> getEventsBetweenWithEventTypes(
    fromTime: Long,
    toTime: Long,
    eventTypes: Collection<String>,
    mapper: (
      event_id: String,
      event_type: String,
      source_id: String,
      timestamp: Long,
      payload: String,
      run_id: String?,
      sequence: Long,
      caused_by: String?,
      recorded_at: Long,
      truncated: Long
    ) -> T,
  ): Query<T> = GetEventsBetweenWithEventTypesQuery(fromTime, toTime, eventTypes) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves events within a time range, filtered by event types
   *
   * Supports querying with both time range and event type filters.
   */
  public fun getEventsBetweenWithEventTypes(
    fromTime: Long,
    toTime: Long,
    eventTypes: Collection<String>,
  ): Query<EventStore> = getEventsBetweenWithEventTypes(fromTime, toTime, eventTypes) {
      // A row is kept only if its timestamp lies in [fromTime, toTime] inclusive and its
      // event_type equals some element of eventTypes. A type repeated in the collection is bound
      // twice but does not duplicate any row, because IN only tests membership.
      event_id, event_type, source_id, timestamp, payload, run_id, sequence, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves events within a time range, filtered by source IDs
   *
   * Supports querying with both time range and source ID filters.
   */
  public fun <T : Any> getEventsBetweenWithSourceIds(
    fromTime: Long,
    toTime: Long,
    sourceIds: Collection<String>,
    mapper: (
      event_id: String,
      event_type: String,
      source_id: String,
      timestamp: Long,
      payload: String,
      run_id: String?,
      sequence: Long,
      caused_by: String?,
      recorded_at: Long,
      truncated: Long
    ) -> T,
  ): Query<T> = GetEventsBetweenWithSourceIdsQuery(fromTime, toTime, sourceIds) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves events within a time range, filtered by source IDs
   *
   * Supports querying with both time range and source ID filters.
   */
  public fun getEventsBetweenWithSourceIds(
    fromTime: Long,
    toTime: Long,
    sourceIds: Collection<String>,
  ): Query<EventStore> = getEventsBetweenWithSourceIds(fromTime, toTime, sourceIds) {
      // Works like the event-type variant but tests source_id against sourceIds. A row whose
      // source_id is absent from the collection is dropped even when its timestamp is in range.
      event_id, event_type, source_id, timestamp, payload, run_id, sequence, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Retrieves events within a time range, filtered by both event types and source IDs
   *
   * Supports querying with time range, event type, and source ID filters.
   */
  public fun <T : Any> getEventsBetweenWithBothFilters(
    fromTime: Long,
    toTime: Long,
    eventTypes: Collection<String>,
    sourceIds: Collection<String>,
    mapper: (
      event_id: String,
      event_type: String,
      source_id: String,
      timestamp: Long,
      payload: String,
      run_id: String?,
      sequence: Long,
      caused_by: String?,
      recorded_at: Long,
      truncated: Long
    ) -> T,
  ): Query<T> = GetEventsBetweenWithBothFiltersQuery(fromTime, toTime, eventTypes, sourceIds) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Retrieves events within a time range, filtered by both event types and source IDs
   *
   * Supports querying with time range, event type, and source ID filters.
   */
  public fun getEventsBetweenWithBothFilters(
    fromTime: Long,
    toTime: Long,
    eventTypes: Collection<String>,
    sourceIds: Collection<String>,
  ): Query<EventStore> = getEventsBetweenWithBothFilters(fromTime, toTime, eventTypes, sourceIds) {
      // Both lists must match at once, since they are joined with AND. A row survives only when
      // its event_type is in eventTypes, its source_id is in sourceIds and its timestamp is within
      // the inclusive range.
      event_id, event_type, source_id, timestamp, payload, run_id, sequence, caused_by, recorded_at,
      truncated ->
    EventStore(
      event_id,
      event_type,
      source_id,
      timestamp,
      payload,
      run_id,
      sequence,
      caused_by,
      recorded_at,
      truncated
    )
  }

  /**
   * Returns the total SQLite payload size across all stored events.
   *
   * This measures only the BLOB length of SQLite's `payload` column, excluding
   * row overhead and other columns. Callers should treat it as an approximation of
   * on-disk payload size, not exact file size.
   */
  public fun totalPayloadBytes(): Query<Long> = Query(1396678568, arrayOf("EventStore"), driver, "EventStore.sq",
      "totalPayloadBytes", """
  |SELECT COALESCE(SUM(LENGTH(CAST(payload AS BLOB))), 0)
  |FROM EventStore
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns the oldest events in ascending sequence order with their payload sizes.
   *
   * `beforeSequence` is an exclusive upper bound.
   */
  public fun <T : Any> oldestPayloadSizes(
    beforeSequence: Long,
    limit: Long,
    mapper: (sequence: Long, payload_bytes: Long) -> T,
  ): Query<T> = OldestPayloadSizesQuery(beforeSequence, limit) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Wraps each (sequence, payload_bytes) pair in OldestPayloadSizes. For example, with sequences 1
   * to 10 stored, beforeSequence 5 and limit 3 yield sequences 1, 2 and 3 with their byte lengths;
   * beforeSequence 2 yields only sequence 1, whatever the limit.
   */
  public fun oldestPayloadSizes(beforeSequence: Long, limit: Long): Query<OldestPayloadSizes> =
      oldestPayloadSizes(beforeSequence,
      limit) { sequence, payload_bytes ->
    OldestPayloadSizes(
      sequence,
      payload_bytes
    )
  }

  /**
   * Inserts a new event into the event store
   */
  public fun insertEvent(
    event_id: String,
    event_type: String,
    source_id: String,
    timestamp: Long,
    payload: String,
    run_id: String?,
    sequence: Long,
    caused_by: String?,
    recorded_at: Long,
    truncated: Long,
  ): QueryResult<Long> {
    // Runs the insert under a fixed statement identifier and declares ten parameters, a count that
    // has to match the ten ? placeholders. The driver's result is kept so that it can be returned
    // after listeners have been notified.
    val result = driver.execute(712338280, """
        |INSERT INTO EventStore(event_id, event_type, source_id, timestamp, payload, run_id, sequence, caused_by, recorded_at, truncated)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          // Binding is positional and zero-based: event_id goes to index 0, and each
          // post-increment moves to the next slot. The binds therefore have to stay in the same
          // order as the column list of the INSERT.
          var parameterIndex = 0
          bindString(parameterIndex++, event_id)
          bindString(parameterIndex++, event_type)
          bindString(parameterIndex++, source_id)
          bindLong(parameterIndex++, timestamp)
          bindString(parameterIndex++, payload)
          // run_id may be null; passing null to bindString stores SQL NULL in that column.
          bindString(parameterIndex++, run_id)
          bindLong(parameterIndex++, sequence)
          // caused_by is nullable as well and is bound the same way, so an event with no cause is
          // stored with NULL here. getEventsCausedBy(null) later finds such rows through IS.
          bindString(parameterIndex++, caused_by)
          bindLong(parameterIndex++, recorded_at)
          bindLong(parameterIndex++, truncated)
        }
    // Notification comes after the write so that listeners re-running their queries see the new
    // row. Every query registered under "EventStore" is told, including nextSequence and
    // totalPayloadBytes, which are built with that table name.
    notifyQueries(712338280) { emit ->
      emit("EventStore")
    }
    return result
  }

  /**
   * Deletes all events with sequence <= the given value.
   * Returns the number of rows affected.
   */
  public fun deleteEventsUpToSequence(sequence: Long): QueryResult<Long> {
    // Deletion is inclusive of the bound: passing 5 removes sequences 1 to 5 and keeps 6 onward. A
    // value below the smallest stored sequence removes nothing.
    val result = driver.execute(-623235980, """
        |DELETE FROM EventStore
        |WHERE sequence <= ?
        """.trimMargin(), 1) {
          var parameterIndex = 0
          // Exactly one value is bound, which matches the parameter count of 1 given to execute.
          bindLong(parameterIndex++, sequence)
        }
    // This runs unconditionally, so listeners re-query even when the delete affected zero rows.
    notifyQueries(-623235980) { emit ->
      emit("EventStore")
    }
    return result
  }

  /**
   * Backs getEventsByType. The filter value is held as a property so that execute rebinds it on
   * every run, including the re-runs that follow a notification from insertEvent or
   * deleteEventsUpToSequence.
   */
  private inner class GetEventsByTypeQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val event_type: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers under the table name "EventStore", the same key the two write methods notify; that
     * shared key is how this query learns it must re-run.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    /**
     * Uses the same table key as addListener, so the listener being removed is the one that was
     * attached.
     */
    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    /**
     * Orders newest first, as getAllEvents does. All the other filtered reads in this class return
     * rows oldest first.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1313474137, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE event_type = ?
    |ORDER BY sequence DESC
    """.trimMargin(), mapper, 1) {
      // Starts at index 0 and binds a single value, which matches the parameter count of 1 passed
      // above.
      var parameterIndex = 0
      bindString(parameterIndex++, event_type)
    }

    override fun toString(): String = "EventStore.sq:getEventsByType"
  }

  /**
   * Backs getEventsSince. It filters on timestamp but orders by sequence, so rows come back in
   * sequence order even where timestamps are not monotonic across sequences.
   */
  private inner class GetEventsSinceQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val timestamp: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    /**
     * The lower bound is inclusive (>=): an event whose timestamp equals the argument is included.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1412595964, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE timestamp >= ?
    |ORDER BY sequence ASC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, timestamp)
    }

    override fun toString(): String = "EventStore.sq:getEventsSince"
  }

  /**
   * Backs getEventsSinceSequence, with an inclusive start and ascending order, so the first row
   * returned is the bound itself when that sequence exists.
   */
  private inner class GetEventsSinceSequenceQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val sequence: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(658183909, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE sequence >= ?
    |ORDER BY sequence ASC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, sequence)
    }

    override fun toString(): String = "EventStore.sq:getEventsSinceSequence"
  }

  /**
   * Backs getEventsBySequenceRange. Both bounds are stored so that each execution rebinds the same
   * inclusive window.
   */
  private inner class GetEventsBySequenceRangeQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val fromSequence: Long,
    @kotlin.Suppress("PropertyName")
    public val toSequence: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-842563025, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE sequence >= ? AND sequence <= ?
    |ORDER BY sequence ASC
    """.trimMargin(), mapper, 2) {
      // fromSequence fills the >= placeholder and toSequence the <= placeholder; swapping the two
      // would return nothing whenever they differ.
      var parameterIndex = 0
      bindLong(parameterIndex++, fromSequence)
      bindLong(parameterIndex++, toSequence)
    }

    override fun toString(): String = "EventStore.sq:getEventsBySequenceRange"
  }

  /**
   * Backs getEventsCausedBy. caused_by is nullable here because null has its own meaning: it looks
   * for events that have no cause.
   */
  private inner class GetEventsCausedByQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val caused_by: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    /**
     * The SQL text is built on each execution. A null caused_by produces IS ?, a non-null one
     * produces = ?, because = NULL is never true in SQL. Since the text varies from call to call,
     * the driver gets null in place of a fixed identifier, so no single prepared statement is
     * reused across the two forms.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE caused_by ${ if (caused_by == null) "IS" else "=" } ?
    |ORDER BY sequence ASC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      // The value is bound even when it is null, because both forms of the SQL still contain one
      // placeholder.
      bindString(parameterIndex++, caused_by)
    }

    override fun toString(): String = "EventStore.sq:getEventsCausedBy"
  }

  /**
   * Backs getEventById. Each execution binds the requested id into the single placeholder.
   */
  private inner class GetEventByIdQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val event_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    /**
     * LIMIT 1 caps the result at one row even if more than one row were to share the same
     * event_id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(274200495, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE event_id = ?
    |LIMIT 1
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, event_id)
    }

    override fun toString(): String = "EventStore.sq:getEventById"
  }

  /**
   * Backs getEventsBetween: timestamp is the lower bound and timestamp_ the upper, both inclusive.
   */
  private inner class GetEventsBetweenQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val timestamp: Long,
    @kotlin.Suppress("PropertyName")
    public val timestamp_: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1688874322, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE timestamp >= ? AND timestamp <= ?
    |ORDER BY sequence ASC
    """.trimMargin(), mapper, 2) {
      // The bounds are bound in placeholder order, lower first. Reversed bounds, such as (20, 10),
      // produce an empty result.
      var parameterIndex = 0
      bindLong(parameterIndex++, timestamp)
      bindLong(parameterIndex++, timestamp_)
    }

    override fun toString(): String = "EventStore.sq:getEventsBetween"
  }

  /**
   * Backs getEventsByRunId, using the same null-to-IS switch as the caused_by query.
   */
  private inner class GetEventsByRunIdQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val run_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    /**
     * Passes null as the identifier because the operator, and so the SQL text, depends on whether
     * run_id is null.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE run_id ${ if (run_id == null) "IS" else "=" } ?
    |ORDER BY sequence ASC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, run_id)
    }

    override fun toString(): String = "EventStore.sq:getEventsByRunId"
  }

  /**
   * Backs getEventsByRunIdOrPayload, a single query that combines an exact run_id test with a
   * substring search of the payload.
   */
  private inner class GetEventsByRunIdOrPayloadQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val run_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    /**
     * The second placeholder is wrapped with % on both sides by the || concatenation, so any
     * payload containing the argument matches. The same value fills both placeholders, which is
     * why the declared count is 2.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """
    |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
    |FROM EventStore
    |WHERE run_id ${ if (run_id == null) "IS" else "=" } ?
    |   OR payload LIKE '%' || ? || '%'
    |ORDER BY sequence ASC
    """.trimMargin(), mapper, 2) {
      var parameterIndex = 0
      bindString(parameterIndex++, run_id)
      // The same run_id is bound a second time, for the LIKE operand; the order matches the two
      // placeholders in the text.
      bindString(parameterIndex++, run_id)
    }

    override fun toString(): String = "EventStore.sq:getEventsByRunIdOrPayload"
  }

  /**
   * Backs getEventsBetweenWithEventTypes. The collection is held so that its current size decides
   * the number of placeholders each time the query executes.
   */
  private inner class GetEventsBetweenWithEventTypesQuery<out T : Any>(
    public val fromTime: Long,
    public val toTime: Long,
    public val eventTypes: Collection<String>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // createArguments yields a parenthesised list of placeholders sized to eventTypes; three
      // types, for example, give three ? marks. It is rebuilt on every execution because the
      // collection size shapes the SQL text, which is also why the identifier is null.
      val eventTypesIndexes = createArguments(count = eventTypes.size)
      // The declared parameter count is the two time bounds plus one per type, so two types give
      // 4.
      return driver.executeQuery(null, """
          |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
          |FROM EventStore
          |WHERE timestamp >= ?
          |  AND timestamp <= ?
          |  AND event_type IN $eventTypesIndexes
          |ORDER BY sequence ASC
          """.trimMargin(), mapper, 2 + eventTypes.size) {
            var parameterIndex = 0
            bindLong(parameterIndex++, fromTime)
            bindLong(parameterIndex++, toTime)
            // Types are bound in the collection's iteration order into the placeholders that
            // follow the two time bounds, filling slots 2 onward.
            eventTypes.forEach { eventTypesElement ->
              bindString(parameterIndex++, eventTypesElement)
            }
          }
    }

    override fun toString(): String = "EventStore.sq:getEventsBetweenWithEventTypes"
  }

  /**
   * Backs getEventsBetweenWithSourceIds and has the same shape as the event-type query, with
   * source_id in place of event_type.
   */
  private inner class GetEventsBetweenWithSourceIdsQuery<out T : Any>(
    public val fromTime: Long,
    public val toTime: Long,
    public val sourceIds: Collection<String>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // The placeholder list is sized to sourceIds on every execution, so a collection that
      // changes size between runs still lines up with its binds.
      val sourceIdsIndexes = createArguments(count = sourceIds.size)
      return driver.executeQuery(null, """
          |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
          |FROM EventStore
          |WHERE timestamp >= ?
          |  AND timestamp <= ?
          |  AND source_id IN $sourceIdsIndexes
          |ORDER BY sequence ASC
          """.trimMargin(), mapper, 2 + sourceIds.size) {
            var parameterIndex = 0
            bindLong(parameterIndex++, fromTime)
            bindLong(parameterIndex++, toTime)
            // Source ids fill the slots after fromTime and toTime; for example, three ids occupy
            // indexes 2, 3 and 4.
            sourceIds.forEach { sourceIdsElement ->
              bindString(parameterIndex++, sourceIdsElement)
            }
          }
    }

    override fun toString(): String = "EventStore.sq:getEventsBetweenWithSourceIds"
  }

  /**
   * Backs getEventsBetweenWithBothFilters and keeps both collections so that both placeholder
   * lists can be sized on each run.
   */
  private inner class GetEventsBetweenWithBothFiltersQuery<out T : Any>(
    public val fromTime: Long,
    public val toTime: Long,
    public val eventTypes: Collection<String>,
    public val sourceIds: Collection<String>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // The two placeholder lists are built separately and appear in the SQL as types first, then
      // source ids.
      val eventTypesIndexes = createArguments(count = eventTypes.size)
      val sourceIdsIndexes = createArguments(count = sourceIds.size)
      // The count adds both lists to the two bounds; for example, 2 types and 3 source ids give 2
      // + 2 + 3 = 7 parameters.
      return driver.executeQuery(null, """
          |SELECT EventStore.event_id, EventStore.event_type, EventStore.source_id, EventStore.timestamp, EventStore.payload, EventStore.run_id, EventStore.sequence, EventStore.caused_by, EventStore.recorded_at, EventStore.truncated
          |FROM EventStore
          |WHERE timestamp >= ?
          |  AND timestamp <= ?
          |  AND event_type IN $eventTypesIndexes
          |  AND source_id IN $sourceIdsIndexes
          |ORDER BY sequence ASC
          """.trimMargin(), mapper, 2 + eventTypes.size + sourceIds.size) {
            var parameterIndex = 0
            bindLong(parameterIndex++, fromTime)
            bindLong(parameterIndex++, toTime)
            // Binds follow the same order as the SQL text: time bounds, then every type, then
            // every source id. Reordering these loops would pair values with the wrong column.
            eventTypes.forEach { eventTypesElement ->
              bindString(parameterIndex++, eventTypesElement)
            }
            sourceIds.forEach { sourceIdsElement ->
              bindString(parameterIndex++, sourceIdsElement)
            }
          }
    }

    override fun toString(): String = "EventStore.sq:getEventsBetweenWithBothFilters"
  }

  /**
   * Backs oldestPayloadSizes: beforeSequence is an exclusive upper bound and limit caps how many
   * rows come back, smallest sequences first.
   */
  private inner class OldestPayloadSizesQuery<out T : Any>(
    @kotlin.Suppress("PropertyName")
    public val beforeSequence: Long,
    @kotlin.Suppress("PropertyName")
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("EventStore", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("EventStore", listener = listener)
    }

    /**
     * Casting to BLOB makes LENGTH count bytes rather than characters, so a multi-byte UTF-8
     * character adds more than 1. COALESCE turns a NULL length into 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-874408612, """
    |SELECT sequence, COALESCE(LENGTH(CAST(payload AS BLOB)), 0) AS payload_bytes
    |FROM EventStore
    |WHERE sequence < ?
    |ORDER BY sequence ASC
    |LIMIT ?
    """.trimMargin(), mapper, 2) {
      var parameterIndex = 0
      // beforeSequence fills the WHERE placeholder and limit the LIMIT placeholder, in that
      // textual order.
      bindLong(parameterIndex++, beforeSequence)
      bindLong(parameterIndex++, limit)
    }

    override fun toString(): String = "EventStore.sq:oldestPayloadSizes"
  }
}
