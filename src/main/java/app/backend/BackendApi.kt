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
import app.rpc.LoginHandler
import app.rpc.LogoutHandler
import app.rpc.NotificationHandler
import app.rpc.ProfileHandler
import app.rpc.ReportHandler
import app.rpc.SearchHandler
import app.rpc.SettingsHandler
import app.rpc.SyncHandler
import app.rpc.UploadHandler

/**
 * the requests sent to the backend, each answered through its callback
 */
interface BackendApi {

  fun registerSensor(
    registerSensorRequest: RegisterSensorRequest,
    context: Context,
    callback: LogoutHandler
  )

  fun registerSmartphone(
    registerSmartphoneRequest: RegisterSmartphoneRequest,
    context: Context,
    callback: SyncHandler
  )

  fun createGuestAccount(
    createGuestAccountRequest: CreateGuestAccountRequest,
    context: Context,
    callback: ProfileHandler
  )

  fun updatePushReference(
    updatePushReferenceRequest: UpdatePushReferenceRequest,
    context: Context,
    callback: NotificationHandler
  )

  fun deleteGuestAccount(
    deleteGuestAccountRequest: DeleteGuestAccountRequest,
    context: Context,
    callback: SettingsHandler
  )

  fun retrieveGuestAccounts(
    retrieveGuestAccountsRequest: RetrieveGuestAccountsRequest,
    context: Context,
    callback: UploadHandler
  )

  /**
   * The function test report arrives at the ReportHandler passed in.
   */
  fun sendFunctionTestMessage(
    sendFunctionTestMessageRequest: SendFunctionTestEmergencyMessageRequest,
    context: Context,
    callback: ReportHandler
  )

  fun getPushMessages(
    getPushMessagesRequest: GetPushMessagesRequest,
    context: Context,
    callback: LoginHandler
  )

  fun sendLicensePlate(
    sendCarLicensePlateRequest: SendCarLicensePlateRequest,
    context: Context,
    callback: SearchHandler
  )
}
