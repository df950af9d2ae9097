/*
 * The database's query groups over one driver, with the schema that creates and migrates it.
 */
package link.socket.ampere.db

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import link.socket.ampere.db.amperecore.newInstance
import link.socket.ampere.db.amperecore.schema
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

/**
 * Extends Transacter, so callers such as EventRepository can wrap several query-group calls in one
 * transaction, as append does with nextSequence and insertEvent.
 */
public interface Database : Transacter {
  /**
   * EventRepository reads sequence numbers and payload sizes here, and inserts and deletes event
   * rows.
   */
  public val eventStoreQueries: EventStoreQueries

  /**
   * Records each pruning round of the event-store sweep and trims those records to a fixed count.
   */
  public val eventStorePruningQueries: EventStorePruningQueries

  public val knowledgeQueries: KnowledgeQueries

  public val knowledgeFTSQueries: KnowledgeFTSQueries

  public val knowledgeStoreQueries: KnowledgeStoreQueries

  /**
   * Stored links and the plugs' grants on them; revoking a grant keeps its row.
   */
  public val linksQueries: LinksQueries

  public val meetingStoreQueries: MeetingStoreQueries

  public val messageStoreQueries: MessageStoreQueries

  public val outcomeMemoryStoreQueries: OutcomeMemoryStoreQueries

  public val pauseStoreQueries: PauseStoreQueries

  public val plugGrantsQueries: PlugGrantsQueries

  public val ticketQueries: TicketQueries

  public val ticketMeetingQueries: TicketMeetingQueries

  public val toolRegistryQueries: ToolRegistryQueries

  public companion object {
    /**
     * Resolved on each read from the schema extension in the amperecore package.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = Database::class.schema

    /**
     * Lets callers write Database(driver), building the instance through newInstance over that
     * driver.
     */
    public operator fun invoke(driver: SqlDriver): Database = Database::class.newInstance(driver)
  }
}
