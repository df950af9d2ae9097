/*
 * Wraps the SqlDriver in TransacterImpl for transactions; declares no queries.
 */
package link.socket.ampere.db.memory

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class KnowledgeStoreQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
