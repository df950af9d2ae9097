/*
 * Wraps the SqlDriver in TransacterImpl for transactions; declares no queries.
 */
package link.socket.ampere.db.meetings

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class MeetingStoreQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
