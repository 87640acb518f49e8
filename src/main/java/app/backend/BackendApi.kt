/*
 * Declares the backend calls as fire-and-forget methods: each takes a request object, an Android
 * Context and a matching handler from app.rpc, and returns Unit. Any answer reaches the caller
 * only through the handler passed in, so callers must hold their follow-up logic in that handler
 * rather than after the call.
 */
package app.backend

import android.content.Context
import network.requests.CreateGuestAccountRequest
import network.requests.DeleteGuestAccountRequest
import network.requests.GetPushMessagesRequest
import network.requests.RegisterSensorRequest
import network.requests.RegisterSmartphoneRequest
import network.requests.RetrieveGuestAccountsRequest
import network.requests.SendCarLicensePlateRequest
import network.requests.SendFunctionTestEmergencyMessageRequest
import network.requests.UpdatePushReferenceRequest
import app.rpc.GetPushMessagesHandler
import app.rpc.RegisterSensorHandler
import app.rpc.UpdatePushReferenceHandler
import app.rpc.CreateGuestAccountHandler
import app.rpc.SendFunctionTestEmergencyMessageHandler
import app.rpc.SendCarLicensePlateHandler
import app.rpc.DeleteGuestAccountHandler
import app.rpc.RegisterSmartphoneHandler
import app.rpc.RetrieveGuestAccountsHandler

/**
 * the requests sent to the backend, each answered through its callback
 */
interface BackendApi {

  /**
   * Pairs RegisterSensorRequest with RegisterSensorHandler; the outcome goes to that handler, not
   * back to the caller.
   */
  fun registerSensor(
    registerSensorRequest: RegisterSensorRequest,
    context: Context,
    callback: RegisterSensorHandler
  )

  /**
   * Pairs RegisterSmartphoneRequest with RegisterSmartphoneHandler, answered through that handler.
   */
  fun registerSmartphone(
    registerSmartphoneRequest: RegisterSmartphoneRequest,
    context: Context,
    callback: RegisterSmartphoneHandler
  )

  /**
   * Pairs CreateGuestAccountRequest with CreateGuestAccountHandler.
   */
  fun createGuestAccount(
    createGuestAccountRequest: CreateGuestAccountRequest,
    context: Context,
    callback: CreateGuestAccountHandler
  )

  /**
   * Pairs UpdatePushReferenceRequest with UpdatePushReferenceHandler.
   */
  fun updatePushReference(
    updatePushReferenceRequest: UpdatePushReferenceRequest,
    context: Context,
    callback: UpdatePushReferenceHandler
  )

  /**
   * Pairs DeleteGuestAccountRequest with DeleteGuestAccountHandler.
   */
  fun deleteGuestAccount(
    deleteGuestAccountRequest: DeleteGuestAccountRequest,
    context: Context,
    callback: DeleteGuestAccountHandler
  )

  /**
   * Pairs RetrieveGuestAccountsRequest with RetrieveGuestAccountsHandler, which receives the
   * retrieved accounts.
   */
  fun retrieveGuestAccounts(
    retrieveGuestAccountsRequest: RetrieveGuestAccountsRequest,
    context: Context,
    callback: RetrieveGuestAccountsHandler
  )

  /**
   * The function test report arrives at the SendFunctionTestEmergencyMessageHandler passed in.
   */
  fun sendFunctionTestMessage(
    sendFunctionTestMessageRequest: SendFunctionTestEmergencyMessageRequest,
    context: Context,
    callback: SendFunctionTestEmergencyMessageHandler
  )

  /**
   * Pairs GetPushMessagesRequest with GetPushMessagesHandler.
   */
  fun getPushMessages(
    getPushMessagesRequest: GetPushMessagesRequest,
    context: Context,
    callback: GetPushMessagesHandler
  )

  /**
   * Pairs SendCarLicensePlateRequest with SendCarLicensePlateHandler.
   */
  fun sendLicensePlate(
    sendCarLicensePlateRequest: SendCarLicensePlateRequest,
    context: Context,
    callback: SendCarLicensePlateHandler
  )
}
