/*
 * Base for request bodies; Gson leaves the transient requestType out.
 */
package network.requests

import de.weltalor.umd.layer.model.network.request.RequestType

abstract class NetworkRequest(@Transient val requestType: RequestType)
