package link.socket.ampere.db

/**
 * One PlugGrants row: a plug's permission, when it was granted and, if so, when revoked.
 */
public data class PlugGrants(
  public val plug_id: String,
  public val permission_json: String,
  public val granted_at: Long,
  public val revoked_at: Long?,
)
