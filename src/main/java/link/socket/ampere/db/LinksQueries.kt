package link.socket.ampere.db

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

public class LinksQueries(
  driver: SqlDriver,
) : TransacterImpl(driver)
