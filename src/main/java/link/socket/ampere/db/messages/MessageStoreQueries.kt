/*
 * Wraps the SqlDriver in TransacterImpl for transactions; declares no queries.
 */
package link.socket.ampere.db.messages

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class MessageStoreQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
