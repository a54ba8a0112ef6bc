// Stand-in for Firebase App Check's provider factory type (firebase-appcheck is not served).
package com.google.firebase.appcheck

interface AppCheckProviderFactory
