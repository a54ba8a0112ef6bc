// Stand-in for kotlinx.collections.immutable's internal MutabilityOwnership: the token that marks
// which builder owns the nodes it edits.
package mutability

class Ownership
