package app.identity

import hashing.Hasher
import java.security.NoSuchAlgorithmException
import java.util.UUID

object IdGenerator {

  /**
   * Generates a random identifier using UUIDs and the given prefix.
   *
   * This is a fallback method used when hash-based ID generation methods
   * (such as [buildHashedUuidId], [buildHashedIdWithUuid]) fail.
   *
   * @param prefix Prefix to indicate the type of ID (e.g., device, battery state).
   * @param id Base identifier string for context (not used in this fallback).
   * @return Random identifier string in uppercase with the given prefix.
   */
  private fun generateRandomId(
    prefix: IdPrefix,
    id: String,
  ) = "${prefix.prefix}_${UUID.randomUUID()}_${UUID.randomUUID()}"
    .replace("-", "")
    .uppercase()

  /**
   * Generates a unique ID based on the hash of the given [id] and a [UUID].
   *
   * The ID format is: `PREFIX_HASH1_HASH2`, where:
   * - `HASH1` = [Hasher.md5] of the original [id]
   * - `HASH2` = [Hasher.md5] of `[id]_[UUID]`
   *
   * This provides a consistent base hash with a randomized suffix for uniqueness.
   *
   * @param prefix Prefix to indicate the type of ID (e.g., device, battery state).
   * @param id Base identifier string to be hashed.
   * @return Unique hashed identifier with two segments separated by underscores,
   *         or `null` if hash generation fails.
   */
  private fun buildHashedIdWithUuid(
    prefix: IdPrefix,
    id: String,
  ): String? =
    try {
      // The random UUID makes this segment differ on every call, while HASH1 stays the same for
      // the same id.
      val idWithUuid = "${id}_${UUID.randomUUID()}"
      val idHash = Hasher.md5(id)
      val idWithUuidHash = Hasher.md5(idWithUuid)
      "${prefix.prefix}_${idHash}_$idWithUuidHash"
    } catch (e: NoSuchAlgorithmException) {
      // Null tells the caller to fall through to its next strategy.
      null
    }

  /**
   * Generates a simpler hashed ID using [Hasher.md5] of the given [id].
   *
   * The ID format is: `PREFIX_HASH`, where:
   * - `HASH` = [Hasher.md5] of the original [id]
   *
   * This provides a consistent identifier derived directly from the input.
   *
   * @param prefix Prefix to indicate the type of ID (e.g., device, battery state).
   * @param id Base identifier string to be hashed.
   * @return Hashed identifier in the format `PREFIX_HASH`,
   *         or `null` if hash generation fails.
   */
  private fun buildHashedId(
    prefix: IdPrefix,
    id: String,
  ): String? =
    try {
      val idHash = Hasher.md5(id)
      "${prefix.prefix}_$idHash"
    } catch (e: NoSuchAlgorithmException) {
      null
    }

  /**
   * Generates a deterministic hashed ID using [Hasher.sha1] of the given [data].
   *
   * The ID format is: `PREFIX_HASH`, where:
   * - `HASH` = [Hasher.sha1] of the original [data]
   *
   * The same input always produces the same ID.
   *
   * @param prefix Prefix to indicate the type of ID (e.g., device, battery state).
   * @param data Base string to be hashed.
   * @return Deterministic identifier in the format `PREFIX_HASH`,
   *         or `null` if hash generation fails.
   */
  private fun buildHashedDataId(
    prefix: IdPrefix,
    data: String,
  ): String? =
    try {
      // makeId tries this SHA-1 form first; the output has no random part, so the same prefix and
      // data always give the same ID.
      val dataHash = Hasher.sha1(data)
      "${prefix.prefix}_$dataHash"
    } catch (e: NoSuchAlgorithmException) {
      null
    }

  /**
   * Generates a hashed ID using [Hasher.sha1] of the given [id] and a [UUID].
   *
   * The ID format is: `PREFIX_HASH`, where:
   * - `HASH` = [Hasher.sha1] of `[id]_[UUID]`
   *
   * @param prefix Prefix to indicate the type of ID (e.g., device, battery state).
   * @param id Base identifier string to be hashed.
   * @return Hashed identifier in the format `PREFIX_HASH`,
   *         or `null` if hash generation fails.
   */
  private fun buildHashedUuidId(
    prefix: IdPrefix,
    id: String,
  ): String? =
    try {
      // With a fresh UUID appended, two calls with an equal id still hash different inputs.
      val idWithUuid = "${id}_${UUID.randomUUID()}"
      val idHash = Hasher.sha1(idWithUuid)
      "${prefix.prefix}_$idHash"
    } catch (e: NoSuchAlgorithmException) {
      null
    }

  /**
   * Creates a deterministic ID using hashes, with fallbacks if needed.
   *
   * Multiple hashing strategies are tried sequentially, with a simple fallback if all else fails.
   *
   * @param prefix Prefix to indicate the type of ID (e.g., device, battery state).
   * @param data Base string to hash.
   * @return A deterministic identifier in the format `PREFIX_HASH`,
   *         or a simple fallback string if hashing fails.
   */
  fun makeId(
    prefix: IdPrefix,
    data: String,
  ): String =
    (
      buildHashedDataId(prefix, data)
        ?: buildHashedId(prefix, data)
        ?: "${prefix}_$data"
    ).uppercase()

  /**
   * Creates a unique, salted ID with fallbacks and UUID injection.
   *
   * This method combines:
   * - The given [salt]
   * - The current time in milliseconds
   * - A randomly generated UUID
   *
   * Fallback strategies ensure that an ID is always returned, even if some methods fail.
   *
   * @param prefix Prefix to indicate the type of ID (e.g., device, battery state).
   * @param salt Base string to combine with the current time and hash.
   * @return Unique, hashed identifier in the format `PREFIX_HASH`,
   *         or a fallback string made of the prefix and random UUIDs if hashing fails.
   */
  fun makeSaltedId(
    prefix: IdPrefix,
    salt: String,
  ): String {
    // The time goes before the salt, so time 1000 and salt "abc" give the seed "1000abc"; calls
    // with the same salt in different milliseconds differ even before the UUID is added.
    val seed = "${System.currentTimeMillis()}$salt"
    // Tried in order: SHA-1 with UUID, then MD5 with UUID, then plain random UUIDs. Every branch
    // includes randomness, so repeated calls never yield the same ID on purpose.
    return (
      buildHashedUuidId(prefix, seed)
        ?: buildHashedIdWithUuid(prefix, seed)
        ?: generateRandomId(prefix, seed)
    ).uppercase()
  }

  /**
   * Composes a key by combining a [parentId] with a contextual [id].
   *
   * @param id Local or contextual ID within the given [parentId].
   * @param parentId The parent identifier.
   * @return A composite ID in the format `parentId:id`.
   */
  fun composeKey(
    id: String,
    parentId: String,
  ): String = "$parentId:$id"
}
