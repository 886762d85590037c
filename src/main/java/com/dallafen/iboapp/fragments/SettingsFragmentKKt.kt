package com.dallafen.iboapp.fragments

// Parameter arguments
private const val ARG_PARAM1 = "param1"
/**
 * These keys are private to this file, so nothing outside it can read them.
 */
private const val ARG_PARAM2 = "param2"
