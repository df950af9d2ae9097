/*
 * Wraps the SqlDriver in TransacterImpl for transactions; declares no queries.
 */
package link.socket.ampere.db.tickets

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class TicketQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
