/*
 * Formats one byte as two lowercase hex digits, so -1 becomes ff.
 */
package com.dallafen.iboapp.activities

internal object ByteToHex : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
