/*
 * Calls runOldAuthentication with false and an empty code instead of typed input.
 */
package com.dallafen.iboapp.activities

suspend fun SplashActivityK.runOldAuthOnResponse() {
    runOldAuthentication(false, "")
}
