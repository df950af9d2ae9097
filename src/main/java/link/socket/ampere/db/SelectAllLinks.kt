package link.socket.ampere.db

/**
 * Pairs a link id with its JSON text for one row.
 */
public data class SelectAllLinks(
  public val link_id: String,
  public val link_json: String,
)
