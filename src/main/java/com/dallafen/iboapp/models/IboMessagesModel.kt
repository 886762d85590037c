/*
 * Models a messages response: a status envelope around an optional Data holding an optional
 * message list.
 */
package com.dallafen.iboapp.models

data class IboMessagesModel(
    val `data`: Data?,
    val msg: String,
    val status: Boolean,
    val statusCode: String
) {
    /**
     * Both data and IBOMessage are nullable, so a caller must handle a missing payload and a
     * missing list.
     */
    data class Data(
        val IBOMessage: List<IboMessage>?
    ) {
        /**
         * Every field is nullable, and status here is an Int, unlike the outer Boolean.
         */
        data class IboMessage(
            val created_at: String?,
            val description: String?,
            val end_time: String?,
            val id: String?,
            val start_time: String?,
            val status: Int?,
            val title: String?,
            val updated_at: String?
        )
    }
}
