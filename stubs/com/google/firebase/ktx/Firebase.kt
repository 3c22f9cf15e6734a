// Stand-in for firebase-common-ktx's Firebase entry point (no working Firebase package is served).
package com.google.firebase.ktx

object Firebase
