package app.dto

/**
 * The backend's answer to this call carries only the status.
 */
class SendCarLicensePlateResponse : StatusResponse()
