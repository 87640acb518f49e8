/*
 * Each BackendApi call here pairs a typed request with its handler and sends it as a PUT through
 * one shared NetworkRequestHandler. The flow is the same for every call: wrap the handler in a
 * Volley success listener, build an error listener, read the endpoint URL from a string resource,
 * and pack all of it with fixed retry settings into a RequestConfig. On success, the JSON reply is
 * parsed with Gson into a response type and passed to the handler together with the original
 * request. Failures reach the handler's onError from three places: the transport, an error body
 * sent by the server, or an exception thrown while the request is being started.
 */
package app.backend

import android.content.Context
import app.dto.DeleteGuestAccountResponse
import app.dto.EventRecord
import app.dto.GuestAccountCredentials
import app.dto.GuestAccountListResponse
import app.dto.MessageListResponse
import app.dto.RegisterSensorResponse
import app.dto.SendCarLicensePlateResponse
import app.dto.TimestampRecord
import app.dto.VehicleAccessToken
import app.errors.RequestErrorMessage
import app.rpc.BaseHandler
import app.rpc.GetPushMessagesHandler
import app.rpc.RegisterSensorHandler
import app.rpc.UpdatePushReferenceHandler
import app.rpc.CreateGuestAccountHandler
import app.rpc.SendFunctionTestEmergencyMessageHandler
import app.rpc.SendCarLicensePlateHandler
import app.rpc.DeleteGuestAccountHandler
import app.rpc.RegisterSmartphoneHandler
import app.rpc.RetrieveGuestAccountsHandler
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.gson.Gson
import de.weltalor.umd.R
import de.weltalor.umd.layer.model.network.response.error.ErrorStatus
import network.request.RequestConfig
import network.requests.CreateGuestAccountRequest
import network.requests.DeleteGuestAccountRequest
import network.requests.GetPushMessagesRequest
import network.requests.NetworkRequest
import network.requests.RegisterSensorRequest
import network.requests.RegisterSmartphoneRequest
import network.requests.RetrieveGuestAccountsRequest
import network.requests.SendCarLicensePlateRequest
import network.requests.SendFunctionTestEmergencyMessageRequest
import network.requests.UpdatePushReferenceRequest
import org.json.JSONObject
import logging.Logger

/**
 * This class provides all methods to support the REST get/sync-logic.
 * Therefore it relies on the NetworkRequestHandler class which handles all necessary communication jobs.
 * Each handle-method is separated, therefore the responses of the different calls differ in it's form.
 *
 * @see NetworkRequestHandler
 */
class NetworkCoreService(context: Context) : BackendApi {

    /**
     * Implements all necessary json string building and sending for each type of request.
     */
    private val networkRequestHandler = NetworkRequestHandler(context)

    // region Create callback listener objects

    private fun handleRegisterSmartphoneResponse(
        registerSmartphoneRequest: RegisterSmartphoneRequest,
        callback: RegisterSmartphoneHandler,
        jsonObject: JSONObject
    ) {
        // Logs the request type only: the body carries the vehicle access token.
        Logger.debug(
            TAG,
            registerSmartphoneRequest.requestType.toString()
        )
        // Gson maps the reply onto VehicleAccessToken by field name. Keys without a matching field
        // are dropped, and missing keys leave fields at null or zero. A value of the wrong JSON
        // type makes Gson throw inside the success listener, and handleVolleyError never sees that
        // exception.
        val registerSmartphoneResponse: VehicleAccessToken =
            Gson().fromJson(jsonObject.toString(), VehicleAccessToken::class.java)
        // Passing the request back lets the handler match the token to the call that produced it.
        callback.handleRegisterSmartphone(registerSmartphoneRequest, registerSmartphoneResponse)
    }

    /**
     * The guest account list is delivered through
     * RetrieveGuestAccountsHandler.handleRetrieveGuestAccounts, together with the originating request.
     */
    private fun handleRetrieveGuestAccountsResponse(
        retrieveGuestAccountsRequest: RetrieveGuestAccountsRequest,
        callback: RetrieveGuestAccountsHandler,
        jsonObject: JSONObject
    ) {
        // toString(4) pretty-prints the whole reply with four-space indents, so every field the
        // server returns ends up in the debug log.
        Logger.debug(
            TAG,
            retrieveGuestAccountsRequest.requestType.toString() + "\n" + jsonObject.toString(4)
        )
        // A fresh Gson instance parses each reply, working from the text of the JSONObject that
        // Volley has already parsed once.
        val retrieveGuestAccountsResponse: GuestAccountListResponse =
            Gson().fromJson(jsonObject.toString(), GuestAccountListResponse::class.java)
        callback.handleRetrieveGuestAccounts(retrieveGuestAccountsRequest, retrieveGuestAccountsResponse)
    }

    /**
     * Volley delivers this on the queue's delivery thread, which is the main thread for a queue
     * made by Volley.newRequestQueue, so the handler can touch UI state directly.
     */
    private fun handleSendCarLicensePlateResponse(
        sendCarLicensePlateRequest: SendCarLicensePlateRequest,
        callback: SendCarLicensePlateHandler,
        jsonObject: JSONObject
    ) {
        Logger.debug(
            TAG,
            sendCarLicensePlateRequest.requestType.toString() + "\n" + jsonObject.toString(4)
        )
        // The reply and the request stay separate objects, so the handler needs both arguments to
        // compare what was sent with what came back.
        val sendCarLicensePlateResponse: SendCarLicensePlateResponse =
            Gson().fromJson(jsonObject.toString(), SendCarLicensePlateResponse::class.java)
        callback.handleSendCarLicensePlate(sendCarLicensePlateRequest, sendCarLicensePlateResponse)
    }

    /**
     * The function test response is parsed as an EventRecord and delivered through
     * SendFunctionTestEmergencyMessageHandler.handleSendFunctionTestEmergencyMessage.
     */
    private fun handleSendFunctionTestMessageResponse(
        sendFunctionTestMessageRequest: SendFunctionTestEmergencyMessageRequest,
        callback: SendFunctionTestEmergencyMessageHandler,
        jsonObject: JSONObject
    ) {
        Logger.debug(
            TAG,
            sendFunctionTestMessageRequest.requestType.toString() + "\n" + jsonObject.toString(4)
        )
        // The function test reply is read as an EventRecord, not as a dedicated response type, so
        // its keys must follow that record's field names.
        val eventRecord: EventRecord = Gson().fromJson(jsonObject.toString(), EventRecord::class.java)
        callback.handleSendFunctionTestEmergencyMessage(sendFunctionTestMessageRequest, eventRecord)
    }

    private fun handleUpdatePushReferenceResponse(
        updatePushReferenceRequest: UpdatePushReferenceRequest,
        callback: UpdatePushReferenceHandler,
        jsonObject: JSONObject
    ) {
        Logger.debug(
            TAG,
            updatePushReferenceRequest.requestType.toString() + "\n" + jsonObject.toString(4)
        )
        // The acknowledgement is parsed as a TimestampRecord, and Gson drops any keys the record
        // lacks.
        val updatePushReferenceResponse: TimestampRecord =
            Gson().fromJson(jsonObject.toString(), TimestampRecord::class.java)
        callback.handleUpdatePushReference(updatePushReferenceRequest, updatePushReferenceResponse)
    }

    private fun handleCreateGuestAccountResponse(
        createGuestAccountRequest: CreateGuestAccountRequest,
        callback: CreateGuestAccountHandler,
        jsonObject: JSONObject
    ) {
        // Unlike the other guest account calls, this log line leaves out the body, which holds the
        // parsed GuestAccountCredentials.
        Logger.debug(
            TAG,
            createGuestAccountRequest.requestType.toString()
        )
        // The credentials go only to the handler and are not kept anywhere in this class.
        val createGuestAccountResponse: GuestAccountCredentials =
            Gson().fromJson(jsonObject.toString(), GuestAccountCredentials::class.java)
        callback.handleCreateGuestAccount(createGuestAccountRequest, createGuestAccountResponse)
    }

    private fun handleDeleteGuestAccountResponse(
        deleteGuestAccountRequest: DeleteGuestAccountRequest,
        callback: DeleteGuestAccountHandler,
        jsonObject: JSONObject
    ) {
        Logger.debug(
            TAG,
            deleteGuestAccountRequest.requestType.toString() + "\n" + jsonObject.toString(4)
        )
        // An empty reply object {} still parses, with every field of DeleteGuestAccountResponse
        // left at its default.
        val deleteGuestAccountResponse: DeleteGuestAccountResponse =
            Gson().fromJson(jsonObject.toString(), DeleteGuestAccountResponse::class.java)
        callback.handleDeleteGuestAccount(deleteGuestAccountRequest, deleteGuestAccountResponse)
    }

    /**
     * The push message list is delivered through GetPushMessagesHandler.handleGetPushMessages,
     * paired with the request that produced it.
     */
    private fun handleGetPushMessagesResponse(
        getPushMessagesRequest: GetPushMessagesRequest,
        callback: GetPushMessagesHandler,
        jsonObject: JSONObject
    ) {
        Logger.debug(
            TAG,
            getPushMessagesRequest.requestType.toString() + "\n" + jsonObject.toString(4)
        )
        // Volley only delivers a JSONObject here, so unless Gson throws, the handler always gets a
        // non-null MessageListResponse, even when every key is missing.
        val getPushMessagesResponse: MessageListResponse =
            Gson().fromJson(jsonObject.toString(), MessageListResponse::class.java)
        callback.handleGetPushMessages(getPushMessagesRequest, getPushMessagesResponse)
    }

    /**
     * The sensor registration result is delivered through RegisterSensorHandler.handleRegisterSensor.
     */
    private fun handleRegisterSensorResponse(
        registerSensorRequest: RegisterSensorRequest,
        callback: RegisterSensorHandler,
        jsonObject: JSONObject
    ) {
        Logger.debug(
            TAG,
            registerSensorRequest.requestType.toString() + "\n" + jsonObject.toString(4)
        )
        val registerSensorResponse: RegisterSensorResponse =
            Gson().fromJson(jsonObject.toString(), RegisterSensorResponse::class.java)
        callback.handleRegisterSensor(registerSensorRequest, registerSensorResponse)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun getPushMessages(
        getPushMessagesRequest: GetPushMessagesRequest,
        context: Context,
        callback: GetPushMessagesHandler
    ) {
        // The listener captures the request and the callback, so the reply stays tied to this call
        // even while several requests are queued at once.
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleGetPushMessagesResponse(getPushMessagesRequest, callback, response)
        }
        // This listener is also built per call, and all failure routing happens in
        // handleVolleyError.
        val errorListener: Response.ErrorListener = createErrorListener(getPushMessagesRequest, callback)
        // Because the endpoint comes from a string resource, the target address is set by
        // resources and can vary with build or resource configuration.
        val url: String = context.getString(R.string.uri_get_push_messages)
        // Every call in this class uses PUT, reads included, and sends the request object as the
        // JSON body. NetworkRequestHandler turns the three numbers into Volley's
        // DefaultRetryPolicy (timeout, retry count, backoff multiplier). That gives one attempt
        // with a 10000 ms timeout and no retry, so a server that stays silent for ten seconds ends
        // in a TimeoutError.
        val networkRequest: RequestConfig = RequestConfig(
            getPushMessagesRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        // If sending throws, the callback's onError runs synchronously before this method returns.
        // Otherwise exactly one of the two listeners fires later.
        sendRequest(networkRequest, callback)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun sendLicensePlate(
        sendCarLicensePlateRequest: SendCarLicensePlateRequest,
        context: Context,
        callback: SendCarLicensePlateHandler
    ) {
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleSendCarLicensePlateResponse(
                sendCarLicensePlateRequest,
                callback,
                response
            )
        }
        val errorListener: Response.ErrorListener = createErrorListener(sendCarLicensePlateRequest, callback)
        // The public methods differ only in the request type, the handler and the resource key. A
        // new endpoint follows the same sequence: listener, error listener, URL, config, send.
        val url: String = context.getString(R.string.uri_car_license_plate_registration)
        val networkRequest: RequestConfig = RequestConfig(
            sendCarLicensePlateRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        sendRequest(networkRequest, callback)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun registerSensor(
        registerSensorRequest: RegisterSensorRequest,
        context: Context,
        callback: RegisterSensorHandler
    ) {
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleRegisterSensorResponse(registerSensorRequest, callback, response)
        }
        val errorListener: Response.ErrorListener = createErrorListener(registerSensorRequest, callback)
        // R.string ids are generated from the resources, so a missing endpoint key fails at build
        // time, not at run time.
        val url: String = context.getString(R.string.uri_sensor_data_registration)
        val networkRequest: RequestConfig = RequestConfig(
            registerSensorRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        sendRequest(networkRequest, callback)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun updatePushReference(
        updatePushReferenceRequest: UpdatePushReferenceRequest,
        context: Context,
        callback: UpdatePushReferenceHandler
    ) {
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleUpdatePushReferenceResponse(
                updatePushReferenceRequest,
                callback,
                response
            )
        }
        val errorListener: Response.ErrorListener = createErrorListener(updatePushReferenceRequest, callback)
        val url: String = context.getString(R.string.uri_update_push_reference)
        val networkRequest: RequestConfig = RequestConfig(
            updatePushReferenceRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        // sendRequest catches exceptions from building the body. A request object that Gson or
        // JSONObject cannot handle therefore shows up as TECHNICAL_PROBLEM and does not crash the
        // caller.
        sendRequest(networkRequest, callback)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun deleteGuestAccount(
        deleteGuestAccountRequest: DeleteGuestAccountRequest,
        context: Context,
        callback: DeleteGuestAccountHandler
    ) {
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleDeleteGuestAccountResponse(
                deleteGuestAccountRequest,
                callback,
                response
            )
        }
        val errorListener: Response.ErrorListener = createErrorListener(deleteGuestAccountRequest, callback)
        val url: String = context.getString(R.string.uri_guest_user_deletion)
        val networkRequest: RequestConfig = RequestConfig(
            deleteGuestAccountRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        sendRequest(networkRequest, callback)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun retrieveGuestAccounts(
        retrieveGuestAccountsRequest: RetrieveGuestAccountsRequest,
        context: Context,
        callback: RetrieveGuestAccountsHandler
    ) {
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleRetrieveGuestAccountsResponse(
                retrieveGuestAccountsRequest,
                callback,
                response
            )
        }
        val errorListener: Response.ErrorListener = createErrorListener(retrieveGuestAccountsRequest, callback)
        val url: String = context.getString(R.string.uri_retrieve_guest_accounts)
        val networkRequest: RequestConfig = RequestConfig(
            retrieveGuestAccountsRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        sendRequest(networkRequest, callback)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun sendFunctionTestMessage(
        sendFunctionTestMessageRequest: SendFunctionTestEmergencyMessageRequest,
        context: Context,
        callback: SendFunctionTestEmergencyMessageHandler
    ) {
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleSendFunctionTestMessageResponse(
                sendFunctionTestMessageRequest,
                callback,
                response
            )
        }
        val errorListener: Response.ErrorListener = createErrorListener(sendFunctionTestMessageRequest, callback)
        val url: String = context.getString(R.string.uri_emergency_send_request)
        val networkRequest: RequestConfig = RequestConfig(
            sendFunctionTestMessageRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        sendRequest(networkRequest, callback)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun registerSmartphone(
        registerSmartphoneRequest: RegisterSmartphoneRequest,
        context: Context,
        callback: RegisterSmartphoneHandler
    ) {
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleRegisterSmartphoneResponse(
                registerSmartphoneRequest,
                callback,
                response
            )
        }
        val errorListener: Response.ErrorListener = createErrorListener(registerSmartphoneRequest, callback)
        val url: String = context.getString(R.string.uri_account_data_registration)
        val networkRequest: RequestConfig = RequestConfig(
            registerSmartphoneRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        // No retry is configured here either. If the reply is lost after the server has processed
        // the PUT, it is reported as an error, even though the registration may have taken effect.
        sendRequest(networkRequest,callback)
    }

    /**
     * Builds the request for the associated server URL and sends it.
     * The parsed response or the error is passed to the callback.
     */
    override fun createGuestAccount(
        createGuestAccountRequest: CreateGuestAccountRequest,
        context: Context,
        callback: CreateGuestAccountHandler
    ) {
        val responseListener: Response.Listener<JSONObject> = Response.Listener { response: JSONObject ->
            handleCreateGuestAccountResponse(
                createGuestAccountRequest,
                callback,
                response
            )
        }
        val errorListener: Response.ErrorListener = createErrorListener(createGuestAccountRequest, callback)
        val url: String = context.getString(R.string.uri_guest_user_registration)
        val networkRequest: RequestConfig = RequestConfig(
            createGuestAccountRequest,
            Request.Method.PUT,
            url,
            responseListener,
            errorListener,
            10000,
            0,
            0.0f
        )
        sendRequest(networkRequest,callback)
    }

    //endregion
    private fun createErrorListener(
        request: NetworkRequest,
        networkCallback: BaseHandler
    ): Response.ErrorListener {
        // A new lambda is made for each request, and it captures the request so onError can report
        // which call failed.
        return Response.ErrorListener { error -> handleVolleyError(networkCallback, request, error) }
    }

    /**
     * Turns a VolleyError into a RequestErrorMessage for the handler's onError, always tagged with
     * the request type of the failed call.
     */
    private fun handleVolleyError(
        networkCallback: BaseHandler,
        request: NetworkRequest,
        error: VolleyError?
    ) {
        // Transport failures such as timeouts carry no networkResponse, so data is null. A server
        // reply with an error status leaves data set. For example, a TimeoutError takes the first
        // branch and produces ErrorStatus.TIMEOUT.
        val data = error?.networkResponse?.data

        // This branch assumes a non-null error: the !! in the log line throws a
        // NullPointerException if Volley passed null.
        if (data == null) {
            // Handle errors that don't have a response from CL-B

            // Log the new error
            Logger.warn(TAG, "Received ${error!!.javaClass} error from Volley")

            // In Volley, NoConnectionError extends NetworkError, so the second test already
            // matches both. TimeoutError is not a NetworkError, so it needs its own branch.
            when {
                error is TimeoutError -> {
                    networkCallback.onError(request, RequestErrorMessage(ErrorStatus.TIMEOUT, request.requestType))
                }

                error is NoConnectionError || error is NetworkError -> {
                    networkCallback.onError(request, RequestErrorMessage(ErrorStatus.NETWORK, request.requestType))
                }

                else -> {
                    // Any other error without a body, such as a ParseError when the success reply
                    // is not valid JSON, gets the status that RequestErrorMessage sets by default.
                    networkCallback.onError(request, RequestErrorMessage(requestType = request.requestType))
                }
            }
        } else {
            // If a response from CL-B exists, try to map it to a RequestErrorMessage object
            try {
                // String(data) decodes with the platform default charset, which is UTF-8 on
                // Android.
                val errorString = String(data)
                // An empty body makes Gson return null, and the non-null declared type turns that
                // into an exception. A non-JSON body or a value of the wrong type also throws.
                // Every one of these cases ends in the catch with the default status.
                val errorMessage: RequestErrorMessage =
                    Gson().fromJson(errorString, RequestErrorMessage::class.java)

                // Add request type metadata
                errorMessage.requestType = request.requestType

                Logger.warn(TAG, "Received ${errorMessage.status} from CL-B")

                networkCallback.onError(request, errorMessage)
            } catch (e: Exception) {
                // The server did answer, so this is not reported as TIMEOUT or NETWORK. The
                // request type is still attached for the handler.
                Logger.warn(TAG, "Received UNKNOWN from CL-B: ${e.message}")
                networkCallback.onError(
                    request,
                    RequestErrorMessage(
                        requestType = request.requestType
                    )
                )
            }
        }
    }

    /**
     * Wraps NetworkRequestHandler.sendRequest so that failures before the request reaches the
     * Volley queue also go to the handler and do not escape to the caller of the public method.
     */
    private fun sendRequest(networkRequest: RequestConfig, networkCallback: BaseHandler) {
        try {
            // Serializing the request with Gson, parsing it into a JSONObject and adding it to the
            // queue all happen here, on the caller's thread.
            networkRequestHandler.sendRequest(networkRequest)
        } catch (e: Exception) {
            // Starting the request failed
            Logger.error(TAG, "Unable to send request.", e)
            // TECHNICAL_PROBLEM marks a failure on this side, before queueing. This keeps it apart
            // from TIMEOUT and NETWORK, which come from Volley after the request was sent.
            networkCallback.onError(
                networkRequest.request, RequestErrorMessage(
                    ErrorStatus.TECHNICAL_PROBLEM,
                    networkRequest.request.requestType
                )
            )
        }
    }


    companion object {
        private const val TAG = "NetworkCoreService"
    }
}
