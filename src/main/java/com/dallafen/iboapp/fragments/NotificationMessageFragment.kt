package com.dallafen.iboapp.fragments

/**
 * Bundle keys for the message body and title arguments.
 */
private const val ARG_MESSAGE = "message"
private const val ARG_TITLE = "title"
