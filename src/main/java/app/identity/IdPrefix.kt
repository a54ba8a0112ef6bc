/*
 * Short prefixes that IdGenerator puts in front of each generated ID.
 */
package app.identity

enum class IdPrefix(val prefix: String) {
  BatteryState("BS"),
  HandheldDevice("HD"),
  CloudRequest("RQ"),
  License("UL"),
  AddOn("AO"),
  Conversation("CONV"),
  Summary("SUMM")
}
