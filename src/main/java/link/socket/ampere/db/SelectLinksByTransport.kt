package link.socket.ampere.db

/**
 * Pairs a link id with its JSON text, one per row.
 */
public data class SelectLinksByTransport(
  public val link_id: String,
  public val link_json: String,
)
