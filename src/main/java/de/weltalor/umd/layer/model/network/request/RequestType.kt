package de.weltalor.umd.layer.model.network.request

/**
 * The backend calls the app makes; RequestErrorMessage picks its texts by this type.
 */
enum class RequestType {
    REGISTER_SMARTPHONE,
    SEND_CAR_LICENSE_PLATE,
    SEND_FUNCTION_TEST_EMERGENCY_MESSAGE,
    SEND_EMERGENCY_MESSAGE,
    GET_PUSH_MESSAGES,
    UPDATE_PUSH_REFERENCE,
    REGISTER_SENSOR,
    RETRIEVE_GUEST_ACCOUNTS,
    DELETE_GUEST_ACCOUNT,
    CREATE_GUEST_ACCOUNT
}
