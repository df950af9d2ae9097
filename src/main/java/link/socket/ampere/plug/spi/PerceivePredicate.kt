/*
 * Defines the serializable predicate shapes a perceive expectation can carry; each subtype has its
 * own serial name, which polymorphic encoding uses to tell them apart.
 */
package link.socket.ampere.plug.spi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A predicate for `perceive` expectations.
 *
 * - [HasNoRelation] is the optional-relation predicate.
 * - [Equals] is field equality.
 * - [Not] is the negation of one [Equals] predicate; there is no other
 *   composition here, only one negated equality.
 */
@Serializable
public sealed interface PerceivePredicate {

    /**
     * Both the field name and the expected value are plain strings.
     */
    @Serializable
    @SerialName("perceive_predicate.equals")
    public data class Equals(
        val field: String,
        val value: String,
    ) : PerceivePredicate

    /**
     * Typed to Equals, so a Not can never wrap another Not or a HasNoRelation.
     */
    @Serializable
    @SerialName("perceive_predicate.not")
    public data class Not(
        val predicate: Equals,
    ) : PerceivePredicate

    @Serializable
    @SerialName("perceive_predicate.has_no_relation")
    public data class HasNoRelation(
        val kind: String,
    ) : PerceivePredicate
}
