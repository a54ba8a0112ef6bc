/*
 * One premium feature line as plain text, compared by value.
 */
package app.premium

data class PremiumItem(val text: String)
