package com.dalnenex.inkworks.data

/**
 * Enum specifying the type of operation (move or copy) to apply to a form
 */
enum class FormActionType {
    /**
     * MOVE and COPY are the only operations offered.
     */
    MOVE, COPY
}
