/*
 * One shared Material 3 Typography holding the library's default text styles.
 */
package app.solar.model

import androidx.compose.material3.Typography

val Typography = Typography()
