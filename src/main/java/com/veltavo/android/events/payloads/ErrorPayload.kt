package com.veltavo.android.events.payloads

/** An error event's payload; here only what the app's callers name: how the error came about. */
class ErrorPayload {
    enum class ActionType { INTERNAL, USER_FACING }
}
