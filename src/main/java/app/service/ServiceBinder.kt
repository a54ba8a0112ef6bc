/*
 * A Binder subclass that declares no members of its own.
 */
package app.service

import android.os.Binder

class ServiceBinder() : Binder() {
}
