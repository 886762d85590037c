package com.dallafen.iboapp.activities

private const val IV_SIZE = 0
// Permission request code
private const val PERMISSION_REQUEST_CODE = 1
// Token key used for the encryption algorithm
private const val TOKEN_KEY = "REPLACE_WITH_32_CHAR_TOKEN_KEY__"
//Algo / Padding Scheme for Encryption
private const val PADDING = "AES/CBC/PKCS5Padding"
//Initialization Vector
private const val IV = "1212ASASASASASAS"
//Algo used for Encryption
private const val ALGO = "AES"
