package com.dallafen.iboapp.fragments

/**
 * Zero width or height in a ConstraintLayout means match constraint.
 */
private const val MATCH_CONSTRAINT = 0 // 0dp

private const val USER_AGENT = "Logendoriz"

private const val NO_INFORMATION = "No Information"
