package sensordata

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import services.AppServices

/**
 * Writes account-to-sensor links. The call blocks the caller while the database work runs on the
 * default dispatcher.
 */
class SensorLinkRepository : SensorDao {

    override fun insert(sensorEntity: SensorEntity) {
        runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore
                    .database
                    .activationDao()
                    .insert(sensorEntity)
            }
        }
    }
}
