/*
 * Defines the SQLite schema for the whole database, plus a Database implementation whose query
 * objects all share one SqlDriver. Schema.create builds every table and then every index in one
 * pass, producing a fresh database at version 9. Schema.migrate brings an older database forward
 * by running numbered blocks in migrateInternal, where block k turns a version-k database into
 * version k+1. It also runs any AfterVersion callbacks at the versions they name. A database built
 * by create and one carried up through every migration block must end with the same tables,
 * columns, column order and indexes, so that queries see no difference between them.
 */
package link.socket.ampere.db.amperecore

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import link.socket.ampere.db.Database
import link.socket.ampere.db.KnowledgeFTSQueries
import link.socket.ampere.db.KnowledgeQueries
import link.socket.ampere.db.LinksQueries
import link.socket.ampere.db.PlugGrantsQueries
import link.socket.ampere.db.events.EventStorePruningQueries
import link.socket.ampere.db.events.EventStoreQueries
import link.socket.ampere.db.meetings.MeetingStoreQueries
import link.socket.ampere.db.memory.KnowledgeStoreQueries
import link.socket.ampere.db.memory.OutcomeMemoryStoreQueries
import link.socket.ampere.db.messages.MessageStoreQueries
import link.socket.ampere.db.pause.PauseStoreQueries
import link.socket.ampere.db.tickets.TicketMeetingQueries
import link.socket.ampere.db.tickets.TicketQueries
import link.socket.ampere.db.tools.ToolRegistryQueries
import kotlin.reflect.KClass

/**
 * Extends TransacterImpl over the given driver, so the transaction methods come from that base
 * class. Every query object below is built from that same driver. Being a private top-level class,
 * it can only be named inside this file.
 */
private class DatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), Database {
  /**
   * All query properties are created eagerly when the instance is constructed, one object per
   * query group. Each wraps the driver that the transacter uses, so a transaction opened through
   * this instance covers statements issued through any of them.
   */
  public override val eventStoreQueries: EventStoreQueries = EventStoreQueries(driver)

  /**
   * The pruning queries are a separate object from eventStoreQueries, although both are built from
   * the same driver.
   */
  public override val eventStorePruningQueries: EventStorePruningQueries =
      EventStorePruningQueries(driver)

  public override val knowledgeQueries: KnowledgeQueries = KnowledgeQueries(driver)

  public override val knowledgeFTSQueries: KnowledgeFTSQueries = KnowledgeFTSQueries(driver)

  public override val knowledgeStoreQueries: KnowledgeStoreQueries = KnowledgeStoreQueries(driver)

  public override val linksQueries: LinksQueries = LinksQueries(driver)

  public override val meetingStoreQueries: MeetingStoreQueries = MeetingStoreQueries(driver)

  public override val messageStoreQueries: MessageStoreQueries = MessageStoreQueries(driver)

  public override val outcomeMemoryStoreQueries: OutcomeMemoryStoreQueries =
      OutcomeMemoryStoreQueries(driver)

  public override val pauseStoreQueries: PauseStoreQueries = PauseStoreQueries(driver)

  public override val plugGrantsQueries: PlugGrantsQueries = PlugGrantsQueries(driver)

  /**
   * Ticket queries and ticket-meeting queries are separate objects. The ticket-meeting link table
   * below references both TicketStore and MeetingStore.
   */
  public override val ticketQueries: TicketQueries = TicketQueries(driver)

  public override val ticketMeetingQueries: TicketMeetingQueries = TicketMeetingQueries(driver)

  public override val toolRegistryQueries: ToolRegistryQueries = ToolRegistryQueries(driver)

  /**
   * The SqlSchema that SQLDelight drives: create for an empty database, migrate for one recorded
   * at an older version, and version as the target. QueryResult.Value<Unit> means every operation
   * here completes synchronously on the driver before returning.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Issues one driver.execute per statement, all with zero bind parameters. Every table comes
    // first, then every index, because an index can only be created once its table exists. Tables
    // declared without IF NOT EXISTS, such as EventStore and MeetingStore, make this fail on a
    // database that already has them, so it is meant for an empty database. A failure partway
    // leaves the earlier statements applied unless the caller wraps the call in a transaction.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // event_id is the primary key, so recording the same event twice fails. sequence defaults to
      // 0 but carries a unique index further down. At most one row can ever rely on that default,
      // so writers must supply distinct sequence numbers. recorded_at likewise falls back to 0
      // when it is omitted.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE EventStore (
          |  event_id TEXT PRIMARY KEY NOT NULL,
          |  event_type TEXT NOT NULL,
          |  source_id TEXT NOT NULL,
          |  timestamp INTEGER NOT NULL,
          |  payload TEXT NOT NULL,
          |  run_id TEXT,
          |  sequence INTEGER NOT NULL DEFAULT 0,
          |  caused_by TEXT,
          |  recorded_at INTEGER NOT NULL DEFAULT 0,
          |  -- AMPR-301: 1 when the payload's oversized string leaves were cut to fit
          |  -- EventStoreBudget.MAX_EVENT_BYTES. Declared last to match where 7.sqm's ADD COLUMN puts
          |  -- it, because every query below reads this table with SELECT *.
          |  truncated INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
      // deleted, so id order follows the order in which pruning records were inserted. Rows refer
      // to events only through first_sequence and last_sequence, with no foreign key, so a record
      // stays valid after the events it describes are gone.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE EventStorePruning (
          |  id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  pruned_at INTEGER NOT NULL,
          |  dropped_count INTEGER NOT NULL,
          |  dropped_bytes INTEGER NOT NULL,
          |  first_sequence INTEGER NOT NULL,
          |  last_sequence INTEGER NOT NULL,
          |  store_bytes_before INTEGER NOT NULL,
          |  store_bytes_after INTEGER NOT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // IF NOT EXISTS lets this single statement pass over an existing table. The same definition
      // is repeated in migration block 5, and the two must stay identical. content_hash is not
      // unique, so importing the same content twice stores two rows; its index below only speeds
      // up lookups by hash.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE IF NOT EXISTS knowledge_documents (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    title TEXT NOT NULL,
          |    source_uri TEXT,
          |    imported_at INTEGER NOT NULL,
          |    content_hash TEXT NOT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // UNIQUE (document_id, chunk_index) rejects two chunks at the same position in one document.
      // char_start and char_end are plain integers, with no check tying them to each other or to
      // the length of text. Deleting a document removes its chunks through the cascade, but SQLite
      // applies ON DELETE CASCADE only when foreign key enforcement is switched on for the
      // connection.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE IF NOT EXISTS knowledge_chunks (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    document_id TEXT NOT NULL,
          |    chunk_index INTEGER NOT NULL,
          |    text TEXT NOT NULL,
          |    char_start INTEGER NOT NULL,
          |    char_end INTEGER NOT NULL,
          |    FOREIGN KEY (document_id) REFERENCES knowledge_documents(id) ON DELETE CASCADE,
          |    UNIQUE (document_id, chunk_index)
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // Keyed by (chunk_id, model_id), so a chunk holds at most one vector per model, while
      // vectors from different models sit side by side. Storing a second vector for the same pair
      // conflicts. Deleting a document reaches its embeddings through two cascade hops: document
      // to chunks, then chunks to embeddings.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE IF NOT EXISTS knowledge_embeddings (
          |    chunk_id TEXT NOT NULL,
          |    model_id TEXT NOT NULL,
          |    vector_blob BLOB NOT NULL,
          |    created_at INTEGER NOT NULL,
          |    PRIMARY KEY (chunk_id, model_id),
          |    FOREIGN KEY (chunk_id) REFERENCES knowledge_chunks(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // A document may carry many scopes, each at most once. The scope index below serves lookups
      // of documents by scope, while lookups by document use the leading column of the primary
      // key.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE IF NOT EXISTS document_scopes (
          |    document_id TEXT NOT NULL,
          |    scope TEXT NOT NULL,
          |    PRIMARY KEY (document_id, scope),
          |    FOREIGN KEY (document_id) REFERENCES knowledge_documents(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // No CHECK enforces that knowledge_type holds one of the listed values or that only one
      // type-specific id is set, so those rules rest with whoever writes rows. This column list
      // and its order must match the KnowledgeStore_v2 table rebuilt in migration blocks 1 and 4.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE IF NOT EXISTS KnowledgeStore (
          |    id TEXT PRIMARY KEY NOT NULL,
          |
          |    -- Discriminator for polymorphic Knowledge sealed class
          |    -- Values: FROM_IDEA, FROM_OUTCOME, FROM_PERCEPTION, FROM_PLAN, FROM_TASK
          |    knowledge_type TEXT NOT NULL,
          |
          |    -- Common fields across all Knowledge types
          |    approach TEXT NOT NULL,
          |    learnings TEXT NOT NULL,
          |    timestamp INTEGER NOT NULL, -- Unix epoch milliseconds
          |    run_id TEXT,
          |
          |    -- Type-specific foreign key IDs (only one will be non-null based on knowledge_type)
          |    idea_id TEXT,
          |    outcome_id TEXT,
          |    perception_id TEXT,
          |    plan_id TEXT,
          |    task_id TEXT,
          |
          |    -- Denormalized fields for efficient querying
          |    task_type TEXT,           -- Extracted from associated task context
          |    complexity_level TEXT     -- TRIVIAL, SIMPLE, MODERATE, COMPLEX, NOVEL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // The composite key lets each tag appear once per knowledge row, so adding the same tag
      // again conflicts. Tags are removed with their KnowledgeStore row through the cascade, under
      // the same foreign-key-enforcement condition as the other cascades.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE IF NOT EXISTS KnowledgeTag (
          |    knowledge_id TEXT NOT NULL,
          |    tag TEXT NOT NULL,
          |    PRIMARY KEY (knowledge_id, tag),
          |    FOREIGN KEY (knowledge_id) REFERENCES KnowledgeStore(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // transport sits beside link_json as its own column, indexed below, so rows can be filtered
      // by transport without reading the JSON. Only one row exists per link_id.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE Links (
          |  link_id TEXT NOT NULL PRIMARY KEY,
          |  transport TEXT NOT NULL,
          |  link_json TEXT NOT NULL,
          |  updated_at INTEGER NOT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // The key (plug_id, link_id) allows one row per pair. Revocation is recorded by setting
      // revoked_at rather than deleting the row, so granting the same pair again collides with the
      // existing row unless the writer updates or replaces it. No foreign key ties link_id to
      // Links.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE LinkGrants (
          |  plug_id TEXT NOT NULL,
          |  link_id TEXT NOT NULL,
          |  granted_at INTEGER NOT NULL,
          |  revoked_at INTEGER,
          |  PRIMARY KEY (plug_id, link_id)
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // Status is held twice: statusType, a plain indexed value for filtering, and statusJson, the
      // full serialized status. The two columns are written independently, so the writer must keep
      // them consistent. scheduledTime, channelId, threadId and triggeringEventId may be null.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE MeetingStore (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    title TEXT NOT NULL,
          |    typeJson TEXT NOT NULL,
          |    statusType TEXT NOT NULL,
          |    statusJson TEXT NOT NULL,
          |    scheduledTime INTEGER,
          |    channelId TEXT,
          |    threadId TEXT,
          |    invitationJson TEXT NOT NULL,
          |    triggeringEventId TEXT,
          |    createdAt INTEGER NOT NULL,
          |    updatedAt INTEGER NOT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // One row per participant per meeting. isRequired is an INTEGER flag with no CHECK limiting
      // it to 0 or 1, unlike success in OutcomeMemoryStore.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE MeetingParticipantStore (
          |    meetingId TEXT NOT NULL,
          |    participantId TEXT NOT NULL,
          |    participantType TEXT NOT NULL,
          |    isRequired INTEGER NOT NULL,
          |    PRIMARY KEY (meetingId, participantId),
          |    FOREIGN KEY (meetingId) REFERENCES MeetingStore(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // orderIndex places an item within its meeting but is not unique, so two items can share a
      // position. Readers that sort by it need a tiebreak if they want a stable order.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE AgendaItemStore (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    meetingId TEXT NOT NULL,
          |    topic TEXT NOT NULL,
          |    assignedTo TEXT,
          |    assignedToType TEXT,
          |    status TEXT NOT NULL,
          |    statusPayload TEXT,
          |    orderIndex INTEGER NOT NULL,
          |    FOREIGN KEY (meetingId) REFERENCES MeetingStore(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // Outcomes, like the other meeting child tables, are removed with their meeting through the
      // cascade. outcomeType is indexed below for filtering, and outcomeJson holds the full
      // serialized value.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE MeetingOutcomeStore (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    meetingId TEXT NOT NULL,
          |    outcomeType TEXT NOT NULL,
          |    description TEXT NOT NULL,
          |    outcomeJson TEXT NOT NULL,
          |    createdAt INTEGER NOT NULL,
          |    FOREIGN KEY (meetingId) REFERENCES MeetingStore(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // Attendees have their own table and composite key, separate from MeetingParticipantStore.
      // An id can appear in one table without the other; nothing here links the two.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE MeetingAttendeeStore (
          |    meetingId TEXT NOT NULL,
          |    attendeeId TEXT NOT NULL,
          |    attendeeType TEXT NOT NULL,
          |    PRIMARY KEY (meetingId, attendeeId),
          |    FOREIGN KEY (meetingId) REFERENCES MeetingStore(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // The parent of the message tables. Deleting a thread cascades to its participants and its
      // messages.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE MessageThreadStore (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    channelId TEXT NOT NULL,
          |    createdById TEXT NOT NULL,
          |    status TEXT NOT NULL,
          |    createdAt INTEGER NOT NULL,
          |    updatedAt INTEGER NOT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE MessageThreadParticipantStore (
          |    threadId TEXT NOT NULL,
          |    participantId TEXT NOT NULL,
          |    PRIMARY KEY (threadId, participantId),
          |    FOREIGN KEY (threadId) REFERENCES MessageThreadStore(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // metadata is the only nullable column. Nothing checks senderId against the thread's
      // participants, and messages carry no index on threadId or timestamp in this schema.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE MessageStore (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    threadId TEXT NOT NULL,
          |    senderId TEXT NOT NULL,
          |    content TEXT NOT NULL,
          |    timestamp INTEGER NOT NULL,
          |    metadata TEXT,
          |    FOREIGN KEY (threadId) REFERENCES MessageThreadStore(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // success is limited to 0 or 1 by its CHECK, so any other integer fails the insert. run_id
      // is declared last, which is where migration block 1's ADD COLUMN puts it. ticket_id has no
      // foreign key to TicketStore.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE IF NOT EXISTS OutcomeMemoryStore (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    ticket_id TEXT NOT NULL,
          |    executor_id TEXT NOT NULL,
          |    approach TEXT NOT NULL,
          |    success INTEGER NOT NULL CHECK (success IN (0, 1)),
          |    execution_duration_ms INTEGER NOT NULL,
          |    files_changed INTEGER NOT NULL,
          |    error_message TEXT,
          |    timestamp INTEGER NOT NULL,
          |    run_id TEXT
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // correlation_id as primary key allows one pause per correlation id. response_json and
      // settled_at are nullable, and both expires_at and settled_at take part in the composite
      // index below.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE PauseStore (
          |  correlation_id TEXT NOT NULL PRIMARY KEY,
          |  pause_json TEXT NOT NULL,
          |  raised_at INTEGER NOT NULL,
          |  expires_at INTEGER NOT NULL,
          |  response_json TEXT,
          |  settled_at INTEGER
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // permission_json is part of the key, so two grants of one permission to the same plug
      // conflict only when their JSON text is exactly equal. Differently ordered or spaced JSON
      // for the same permission makes a separate row. revoked_at is declared last, matching where
      // migration block 6 adds it.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE PlugGrants (
          |  plug_id TEXT NOT NULL,
          |  permission_json TEXT NOT NULL,
          |  granted_at INTEGER NOT NULL,
          |  revoked_at INTEGER,
          |  PRIMARY KEY (plug_id, permission_json)
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // The CHECK lists are the only legal values. status uses mixed-case words with spaces such
      // as 'In Progress', so a writer that stores a name like IN_PROGRESS is rejected, while
      // ticket_type and priority use upper case.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE TicketStore (
          |    id TEXT PRIMARY KEY NOT NULL,
          |    title TEXT NOT NULL,
          |    description TEXT NOT NULL,
          |    ticket_type TEXT NOT NULL CHECK (ticket_type IN ('FEATURE', 'BUG', 'TASK', 'SPIKE')),
          |    priority TEXT NOT NULL CHECK (priority IN ('LOW', 'MEDIUM', 'HIGH', 'CRITICAL')),
          |    status TEXT NOT NULL CHECK (status IN ('Backlog', 'Ready', 'In Progress', 'Blocked', 'In Review', 'Done')),
          |    assigned_agent_id TEXT,
          |    created_by_agent_id TEXT NOT NULL,
          |    created_at INTEGER NOT NULL,
          |    updated_at INTEGER NOT NULL,
          |    due_date INTEGER
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // Links tickets and meetings many to many. A row disappears when either the ticket or the
      // meeting is deleted, given foreign key enforcement.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE TicketMeetingStore (
          |    ticket_id TEXT NOT NULL,
          |    meeting_id TEXT NOT NULL,
          |    created_at INTEGER NOT NULL,
          |    PRIMARY KEY (ticket_id, meeting_id),
          |    FOREIGN KEY (ticket_id) REFERENCES TicketStore(id) ON DELETE CASCADE,
          |    FOREIGN KEY (meeting_id) REFERENCES MeetingStore(id) ON DELETE CASCADE
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // The MCP-specific columns are nullable, with no check binding them to tool_type.
      // input_schema is free text, not validated as JSON by SQLite. registered_at and last_seen_at
      // are both required on insert.
      driver.execute(
          identifier = null,
          sql =
              """
          |CREATE TABLE ToolRegistry (
          |    -- Unique identifier for the tool (ToolId value)
          |    id TEXT PRIMARY KEY NOT NULL,
          |
          |    -- Display name of the tool
          |    name TEXT NOT NULL,
          |
          |    -- Human-readable description of what the tool does
          |    description TEXT NOT NULL,
          |
          |    -- Tool type discriminator: "function" or "mcp"
          |    tool_type TEXT NOT NULL,
          |
          |    -- Required autonomy level (ASK_BEFORE_ACTION, ACT_WITH_NOTIFICATION, FULLY_AUTONOMOUS, SELF_CORRECTING)
          |    required_agent_autonomy TEXT NOT NULL,
          |
          |    -- MCP-specific fields (null for FunctionTool)
          |    mcp_server_id TEXT,
          |    remote_tool_name TEXT,
          |
          |    -- JSON schema for tool inputs (nullable, primarily for MCP tools)
          |    input_schema TEXT,
          |
          |    -- Timestamps for lifecycle tracking
          |    registered_at INTEGER NOT NULL,
          |    last_seen_at INTEGER NOT NULL
          |)
          """.trimMargin(),
          parameters = 0,
      )
      // Indexes follow all the tables. Plain CREATE INDEX, as used for EventStore, fails if the
      // index already exists, whereas the knowledge and outcome-memory indexes use IF NOT EXISTS.
      driver.execute(null, "CREATE INDEX idx_event_type ON EventStore(event_type)", 0)

      driver.execute(null, "CREATE INDEX idx_timestamp ON EventStore(timestamp)", 0)

      driver.execute(null, "CREATE INDEX idx_event_run_id ON EventStore(run_id)", 0)

      // This unique index is what keeps sequence numbers distinct: an insert or update that reuses
      // a sequence value fails here.
      driver.execute(null, "CREATE UNIQUE INDEX idx_event_sequence ON EventStore(sequence)", 0)

      driver.execute(null, "CREATE INDEX idx_event_caused_by ON EventStore(caused_by)", 0)

      // Lets pruning records be read or trimmed by time without scanning the table.
      driver.execute(
          null, "CREATE INDEX idx_event_store_pruning_pruned_at ON EventStorePruning(pruned_at)", 0
      )

      // The DESC order matches reading the newest imports first, though SQLite can also walk an
      // ascending index backwards.
      driver.execute(
          null,
          """
          |CREATE INDEX IF NOT EXISTS idx_knowledge_documents_imported_at
          |    ON knowledge_documents(imported_at DESC)
          """.trimMargin(),
          0,
      )

      driver.execute(
          null,
          """
          |CREATE INDEX IF NOT EXISTS idx_knowledge_documents_content_hash
          |    ON knowledge_documents(content_hash)
          """.trimMargin(),
          0,
      )

      // The \n inside the string is only whitespace to SQLite. The statement matches the
      // multi-line version in migration block 5.
      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_knowledge_chunks_document_id\n    ON knowledge_chunks(document_id)",
          0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_knowledge_embeddings_model_id\n    ON knowledge_embeddings(model_id)",
          0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_document_scopes_scope\n    ON document_scopes(scope)", 0
      )

      // These five KnowledgeStore index names are the same ones that migration blocks 1 and 4
      // recreate after rebuilding the table, so the names must stay in sync.
      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_knowledge_type ON KnowledgeStore(knowledge_type)", 0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_knowledge_timestamp ON KnowledgeStore(timestamp DESC)",
          0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_knowledge_run_id ON KnowledgeStore(run_id)", 0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_knowledge_task_type ON KnowledgeStore(task_type)", 0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_knowledge_complexity ON KnowledgeStore(complexity_level)",
          0
      )

      driver.execute(null, "CREATE INDEX IF NOT EXISTS idx_knowledge_tag_tag ON KnowledgeTag(tag)", 0)

      // KnowledgeTag gets a separate index on knowledge_id, next to the tag index above, even
      // though knowledge_id also leads its primary key.
      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_knowledge_tag_knowledge_id ON KnowledgeTag(knowledge_id)",
          0
      )

      // Serves the transport filter on Links. link_id lookups already use the primary key.
      driver.execute(null, "CREATE INDEX idx_links_transport ON Links(transport)", 0)

      // LinkGrants is keyed with plug_id first, so lookups by link_id alone need this second
      // index.
      driver.execute(null, "CREATE INDEX idx_link_grants_link_id ON LinkGrants(link_id)", 0)

      // Indexes statusType, the filter column, not statusJson.
      driver.execute(null, "CREATE INDEX idx_meeting_status ON MeetingStore(statusType)", 0)

      driver.execute(null, "CREATE INDEX idx_meeting_scheduled_time ON MeetingStore(scheduledTime)",
          0)

      driver.execute(null, "CREATE INDEX idx_meeting_thread ON MeetingStore(threadId)", 0)

      // MeetingParticipantStore gets indexes on both key columns, so it can be queried either by
      // meeting or by participant.
      driver.execute(
          null, "CREATE INDEX idx_participant_meeting ON MeetingParticipantStore(meetingId)", 0
      )

      driver.execute(
          null, "CREATE INDEX idx_participant_agent ON MeetingParticipantStore(participantId)", 0
      )

      // Agenda items can be found by meeting or by status.
      driver.execute(null, "CREATE INDEX idx_agenda_meeting ON AgendaItemStore(meetingId)", 0)

      driver.execute(null, "CREATE INDEX idx_agenda_status ON AgendaItemStore(status)", 0)

      // idx_outcome_meeting and idx_outcome_type belong to MeetingOutcomeStore, while the
      // idx_outcome_* indexes further down belong to OutcomeMemoryStore. Index names share one
      // namespace per database, so a new index must not reuse any of these.
      driver.execute(null, "CREATE INDEX idx_outcome_meeting ON MeetingOutcomeStore(meetingId)", 0)

      driver.execute(null, "CREATE INDEX idx_outcome_type ON MeetingOutcomeStore(outcomeType)", 0)

      // IF NOT EXISTS here and on the next four statements repeats what migration blocks 1 and
      // later do for OutcomeMemoryStore.
      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_outcome_ticket_id ON OutcomeMemoryStore(ticket_id)",
          0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_outcome_executor_id ON OutcomeMemoryStore(executor_id)",
          0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_outcome_timestamp ON OutcomeMemoryStore(timestamp DESC)",
          0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_outcome_success ON OutcomeMemoryStore(success)", 0
      )

      driver.execute(
          null, "CREATE INDEX IF NOT EXISTS idx_outcome_run_id ON OutcomeMemoryStore(run_id)", 0
      )

      // The column order (settled_at, expires_at) serves a query that fixes settled_at, for
      // example IS NULL, and then ranges or sorts over expires_at.
      driver.execute(
          null, "CREATE INDEX idx_pause_store_settled_at_expires_at ON PauseStore(settled_at, expires_at)",
          0
      )

      driver.execute(null, "CREATE INDEX idx_plug_grants_plug_id ON PlugGrants(plug_id)", 0)

      // TicketStore is indexed on every column used for filtering: status, priority, assignee,
      // creator and type.
      driver.execute(null, "CREATE INDEX idx_ticket_status ON TicketStore(status)", 0)

      driver.execute(null, "CREATE INDEX idx_ticket_priority ON TicketStore(priority)", 0)

      driver.execute(null, "CREATE INDEX idx_ticket_assigned_agent ON TicketStore(assigned_agent_id)",
          0)

      driver.execute(null, "CREATE INDEX idx_ticket_created_by ON TicketStore(created_by_agent_id)",
          0)

      driver.execute(null, "CREATE INDEX idx_ticket_type ON TicketStore(ticket_type)", 0)

      // Both columns of the link table are indexed, so tickets can be found by meeting as well as
      // meetings by ticket.
      driver.execute(null, "CREATE INDEX idx_ticket_meeting_ticket ON TicketMeetingStore(ticket_id)",
          0)

      driver.execute(null, "CREATE INDEX idx_ticket_meeting_meeting ON TicketMeetingStore(meeting_id)",
          0)

      // The ToolRegistry indexes cover type, autonomy level, MCP server and registration time.
      driver.execute(null, "CREATE INDEX idx_tool_type ON ToolRegistry(tool_type)", 0)

      driver.execute(null,
          "CREATE INDEX idx_required_autonomy ON ToolRegistry(required_agent_autonomy)", 0)

      driver.execute(null, "CREATE INDEX idx_mcp_server ON ToolRegistry(mcp_server_id)", 0)

      driver.execute(null, "CREATE INDEX idx_registered_at ON ToolRegistry(registered_at)", 0)

      // Reaching this line means every statement ran. Any driver failure would have thrown before
      // it.
      return QueryResult.Unit
    }

    // Block k runs only when oldVersion <= k and newVersion > k, so one call covers blocks
    // oldVersion through newVersion - 1, in ascending order. Example: oldVersion 2 and newVersion
    // 5 run blocks 2, 3 and 4, and skip 1 and everything from 5 on. Equal versions run nothing.
    // The blocks must stay in ascending order, because each one assumes the tables and columns
    // left by the ones before it.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Block 1 adds run_id to EventStore and OutcomeMemoryStore. It rebuilds KnowledgeStore
      // rather than altering it: create the new table, copy the rows, drop the old table, rename
      // the new one.
      if (oldVersion <= 1L && newVersion > 1L) {
        driver.execute(null, "ALTER TABLE EventStore ADD COLUMN run_id TEXT", 0)

        driver.execute(null, "CREATE INDEX IF NOT EXISTS idx_event_run_id ON EventStore(run_id)", 0)

        // This CREATE TABLE has no IF NOT EXISTS, so it fails if a KnowledgeStore_v2 table from an
        // interrupted run is still present.
        driver.execute(
            null,
            """
            |CREATE TABLE KnowledgeStore_v2 (
            |    id TEXT PRIMARY KEY NOT NULL,
            |    knowledge_type TEXT NOT NULL,
            |    approach TEXT NOT NULL,
            |    learnings TEXT NOT NULL,
            |    timestamp INTEGER NOT NULL,
            |    run_id TEXT,
            |    idea_id TEXT,
            |    outcome_id TEXT,
            |    perception_id TEXT,
            |    plan_id TEXT,
            |    task_id TEXT,
            |    task_type TEXT,
            |    complexity_level TEXT
            |)
            """.trimMargin(),
            0,
        )

        // Copying rowid explicitly keeps every row's internal rowid unchanged. run_id is left out
        // of both column lists, so every copied row gets a NULL run_id.
        driver.execute(
            null,
            """
            |INSERT INTO KnowledgeStore_v2 (
            |    rowid, id, knowledge_type, approach, learnings, timestamp,
            |    idea_id, outcome_id, perception_id, plan_id, task_id, task_type, complexity_level
            |)
            |SELECT
            |    rowid, id, knowledge_type, approach, learnings, timestamp,
            |    idea_id, outcome_id, perception_id, plan_id, task_id, task_type, complexity_level
            |FROM KnowledgeStore
            """.trimMargin(),
            0,
        )

        // Dropping the old table also drops its indexes, which is why all five KnowledgeStore
        // indexes are recreated after the rename.
        driver.execute(null, "DROP TABLE KnowledgeStore", 0)

        // The new table takes the old name, so queries and the later blocks keep addressing
        // KnowledgeStore.
        driver.execute(null, "ALTER TABLE KnowledgeStore_v2 RENAME TO KnowledgeStore", 0)

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_type ON KnowledgeStore(knowledge_type)",
            0
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_timestamp ON KnowledgeStore(timestamp DESC)",
            0
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_run_id ON KnowledgeStore(run_id)", 0
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_task_type ON KnowledgeStore(task_type)", 0
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_complexity ON KnowledgeStore(complexity_level)",
            0
        )

        // ADD COLUMN appends run_id as the last column, which is where create declares it.
        driver.execute(null, "ALTER TABLE OutcomeMemoryStore ADD COLUMN run_id TEXT", 0)

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_outcome_run_id ON OutcomeMemoryStore(run_id)", 0
        )
      }

      // Block 2 adds the Links and LinkGrants tables with their indexes. IF NOT EXISTS on each
      // statement lets the block pass over objects that are already there.
      if (oldVersion <= 2L && newVersion > 2L) {
        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS Links (
            |  link_id TEXT NOT NULL PRIMARY KEY,
            |  transport TEXT NOT NULL,
            |  link_json TEXT NOT NULL,
            |  updated_at INTEGER NOT NULL
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_links_transport ON Links(transport)", 0
        )

        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS LinkGrants (
            |  plug_id TEXT NOT NULL,
            |  link_id TEXT NOT NULL,
            |  granted_at INTEGER NOT NULL,
            |  revoked_at INTEGER,
            |  PRIMARY KEY (plug_id, link_id)
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_link_grants_link_id ON LinkGrants(link_id)", 0
        )
      }

      // Block 3 adds sequence, caused_by and recorded_at to EventStore, then fills in sequence and
      // recorded_at for the rows already stored.
      if (oldVersion <= 3L && newVersion > 3L) {
        // SQLite rejects ADD COLUMN ... NOT NULL without a default, so DEFAULT 0 is required.
        // Until the UPDATE below runs, every existing row holds sequence 0.
        driver.execute(
            null, "ALTER TABLE EventStore ADD COLUMN sequence INTEGER NOT NULL DEFAULT 0", 0
        )

        driver.execute(null, "ALTER TABLE EventStore ADD COLUMN caused_by TEXT", 0)

        driver.execute(
            null, "ALTER TABLE EventStore ADD COLUMN recorded_at INTEGER NOT NULL DEFAULT 0", 0
        )

        // Each row's sequence becomes its 1-based rank in (timestamp, rowid) order. The subquery
        // counts rows with an earlier timestamp plus rows with the same timestamp and a rowid no
        // greater than the row's own, which includes the row itself. Example: rowid 1 at t=100,
        // rowid 2 at t=100 and rowid 3 at t=50 get sequences 2, 3 and 1. recorded_at is set equal
        // to timestamp. The subquery runs once per row, so the work grows with the square of the
        // row count.
        driver.execute(
            null,
            """
            |UPDATE EventStore SET
            |  sequence = (SELECT COUNT(*) FROM EventStore e2
            |              WHERE e2.timestamp < EventStore.timestamp
            |                 OR (e2.timestamp = EventStore.timestamp AND e2.rowid <= EventStore.rowid)),
            |  recorded_at = timestamp
            """.trimMargin(),
            0,
        )

        // The unique index must come after the backfill: while every row held sequence 0 it could
        // not be built, and the ranks computed above are all distinct.
        driver.execute(
            null, "CREATE UNIQUE INDEX idx_event_sequence ON EventStore(sequence)", 0
        )

        // caused_by is nullable and gets a plain index, with no foreign key to event_id.
        driver.execute(null, "CREATE INDEX idx_event_caused_by ON EventStore(caused_by)", 0)
      }

      // Block 4 rebuilds KnowledgeStore into the same layout as block 1, with the same create,
      // copy, drop and rename order. This time run_id is carried across, and rowids are again
      // preserved.
      if (oldVersion <= 4L && newVersion > 4L) {
        driver.execute(
            null,
            """
            |CREATE TABLE KnowledgeStore_v2 (
            |    id TEXT PRIMARY KEY NOT NULL,
            |    knowledge_type TEXT NOT NULL,
            |    approach TEXT NOT NULL,
            |    learnings TEXT NOT NULL,
            |    timestamp INTEGER NOT NULL,
            |    run_id TEXT,
            |    idea_id TEXT,
            |    outcome_id TEXT,
            |    perception_id TEXT,
            |    plan_id TEXT,
            |    task_id TEXT,
            |    task_type TEXT,
            |    complexity_level TEXT
            |)
            """.trimMargin(),
            0,
        )

        // run_id now appears in both column lists, so values stored after block 1 survive the
        // rebuild.
        driver.execute(
            null,
            """
            |INSERT INTO KnowledgeStore_v2 (
            |    rowid, id, knowledge_type, approach, learnings, timestamp, run_id,
            |    idea_id, outcome_id, perception_id, plan_id, task_id, task_type, complexity_level
            |)
            |SELECT
            |    rowid, id, knowledge_type, approach, learnings, timestamp, run_id,
            |    idea_id, outcome_id, perception_id, plan_id, task_id, task_type, complexity_level
            |FROM KnowledgeStore
            """.trimMargin(),
            0,
        )

        driver.execute(null, "DROP TABLE KnowledgeStore", 0)

        driver.execute(null, "ALTER TABLE KnowledgeStore_v2 RENAME TO KnowledgeStore", 0)

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_type ON KnowledgeStore(knowledge_type)",
            0
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_timestamp ON KnowledgeStore(timestamp DESC)",
            0
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_run_id ON KnowledgeStore(run_id)", 0
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_task_type ON KnowledgeStore(task_type)", 0
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_knowledge_complexity ON KnowledgeStore(complexity_level)",
            0
        )
      }

      // Block 5 creates the document, chunk, embedding and scope tables with their indexes,
      // creates PlugGrants, and drops any PluginGrants table. The tables are created in an order
      // that puts each foreign-key parent before its children.
      if (oldVersion <= 5L && newVersion > 5L) {
        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS knowledge_documents (
            |    id TEXT PRIMARY KEY NOT NULL,
            |    title TEXT NOT NULL,
            |    source_uri TEXT,
            |    imported_at INTEGER NOT NULL,
            |    content_hash TEXT NOT NULL
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            """
            |CREATE INDEX IF NOT EXISTS idx_knowledge_documents_imported_at
            |    ON knowledge_documents(imported_at DESC)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            """
            |CREATE INDEX IF NOT EXISTS idx_knowledge_documents_content_hash
            |    ON knowledge_documents(content_hash)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS knowledge_chunks (
            |    id TEXT PRIMARY KEY NOT NULL,
            |    document_id TEXT NOT NULL,
            |    chunk_index INTEGER NOT NULL,
            |    text TEXT NOT NULL,
            |    char_start INTEGER NOT NULL,
            |    char_end INTEGER NOT NULL,
            |    FOREIGN KEY (document_id) REFERENCES knowledge_documents(id) ON DELETE CASCADE,
            |    UNIQUE (document_id, chunk_index)
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            """
            |CREATE INDEX IF NOT EXISTS idx_knowledge_chunks_document_id
            |    ON knowledge_chunks(document_id)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS knowledge_embeddings (
            |    chunk_id TEXT NOT NULL,
            |    model_id TEXT NOT NULL,
            |    vector_blob BLOB NOT NULL,
            |    created_at INTEGER NOT NULL,
            |    PRIMARY KEY (chunk_id, model_id),
            |    FOREIGN KEY (chunk_id) REFERENCES knowledge_chunks(id) ON DELETE CASCADE
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            """
            |CREATE INDEX IF NOT EXISTS idx_knowledge_embeddings_model_id
            |    ON knowledge_embeddings(model_id)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS document_scopes (
            |    document_id TEXT NOT NULL,
            |    scope TEXT NOT NULL,
            |    PRIMARY KEY (document_id, scope),
            |    FOREIGN KEY (document_id) REFERENCES knowledge_documents(id) ON DELETE CASCADE
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            """
            |CREATE INDEX IF NOT EXISTS idx_document_scopes_scope
            |    ON document_scopes(scope)
            """.trimMargin(),
            0,
        )

        // PlugGrants is created here without revoked_at, and block 6 adds that column. A database
        // created by create already has revoked_at, so IF NOT EXISTS leaves such a table
        // untouched.
        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS PlugGrants (
            |  plug_id TEXT NOT NULL,
            |  permission_json TEXT NOT NULL,
            |  granted_at INTEGER NOT NULL,
            |  PRIMARY KEY (plug_id, permission_json)
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null, "CREATE INDEX IF NOT EXISTS idx_plug_grants_plug_id ON PlugGrants(plug_id)", 0
        )

        // DROP TABLE IF EXISTS does nothing when there is no PluginGrants table. No rows from it
        // are carried into PlugGrants.
        driver.execute(null, "DROP TABLE IF EXISTS PluginGrants", 0)
      }

      if (oldVersion <= 6L && newVersion > 6L) {
        // Block 6 adds revoked_at with no NOT NULL, so every grant that already exists ends up
        // with revoked_at NULL.
        driver.execute(null, "ALTER TABLE PlugGrants ADD COLUMN revoked_at INTEGER", 0)
      }

      // Block 7 adds the truncated flag with default 0, so every stored event starts at 0. It also
      // creates the pruning log table and its index.
      if (oldVersion <= 7L && newVersion > 7L) {
        driver.execute(
            null, "ALTER TABLE EventStore ADD COLUMN truncated INTEGER NOT NULL DEFAULT 0", 0
        )

        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS EventStorePruning (
            |  id INTEGER PRIMARY KEY AUTOINCREMENT,
            |  pruned_at INTEGER NOT NULL,
            |  dropped_count INTEGER NOT NULL,
            |  dropped_bytes INTEGER NOT NULL,
            |  first_sequence INTEGER NOT NULL,
            |  last_sequence INTEGER NOT NULL,
            |  store_bytes_before INTEGER NOT NULL,
            |  store_bytes_after INTEGER NOT NULL
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            "CREATE INDEX IF NOT EXISTS idx_event_store_pruning_pruned_at ON EventStorePruning(pruned_at)",
            0,
        )
      }

      // Block 8 adds PauseStore and its index. This is the last block, so a database reaches
      // version 9 once it has run.
      if (oldVersion <= 8L && newVersion > 8L) {
        driver.execute(
            null,
            """
            |CREATE TABLE IF NOT EXISTS PauseStore (
            |  correlation_id TEXT NOT NULL PRIMARY KEY,
            |  pause_json TEXT NOT NULL,
            |  raised_at INTEGER NOT NULL,
            |  expires_at INTEGER NOT NULL,
            |  response_json TEXT,
            |  settled_at INTEGER
            |)
            """.trimMargin(),
            0,
        )

        driver.execute(
            null,
            "CREATE INDEX IF NOT EXISTS idx_pause_store_settled_at_expires_at ON PauseStore(settled_at, expires_at)",
            0,
        )
      }

      // Returns the same Unit result whether or not any block ran.
      return QueryResult.Unit
    }

    // Splits the upgrade at every relevant AfterVersion callback, so each callback sees the schema
    // exactly as of its version + 1, and then finishes the remaining blocks. With no callbacks
    // this reduces to a single migrateInternal(oldVersion, newVersion).
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Holds the version the database has reached so far. Each migrateInternal call starts from
      // it.
      var lastVersion = oldVersion
      // Migrate up to just past each callback's version, run the callback, then continue from there.
      callbacks.filter {
        // Callbacks before oldVersion refer to versions already passed, and those at newVersion or
        // above lie outside this upgrade, so both are dropped. Example: oldVersion 3 and
        // newVersion 9 keep callbacks at 3 through 8, sorted so they fire in version order.
        it.afterVersion >= oldVersion && it.afterVersion < newVersion
      }.sortedBy { it.afterVersion }.forEach {
        // Runs the blocks from lastVersion through the callback's version. Example: old 3, new 9
        // and a callback at 5 run blocks 3, 4 and 5. A second callback also at 5 then gets
        // migrateInternal(6, 6), which runs nothing, before its own block fires.
        migrateInternal(
            driver = driver,
            oldVersion = lastVersion,
            newVersion = it.afterVersion + 1,
        )

        // The callback gets the raw driver and runs before any later block, so it can read or
        // rewrite data in the intermediate schema.
        it.block(driver)
        // Advances past the callback's version, so the next call resumes with the following block
        // and never repeats one.
        lastVersion = it.afterVersion + 1
      }

      // Runs whatever blocks are left after the last callback. In the example above,
      // migrateInternal(6, 9) runs blocks 6, 7 and 8.
      if (lastVersion < newVersion) {
        migrateInternal(
            driver = driver,
            oldVersion = lastVersion,
            newVersion = newVersion,
        )
      }

      return QueryResult.Unit
    }

    // The version that create produces and migrate aims at. It must be one more than the highest
    // block in migrateInternal, currently 8. It must be raised with each new block, and that
    // block's changes must also be added to create.
    public override val version: Long
      get() = 9L
  }
}

internal val KClass<Database>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = DatabaseImpl.Schema

internal fun KClass<Database>.newInstance(driver: SqlDriver): Database = DatabaseImpl(driver)
