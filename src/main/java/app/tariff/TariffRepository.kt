package app.tariff

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import sensordata.SensorDao
import sensordata.SensorEntity
import services.AppServices

/**
 * Writes account-to-sensor links. The call blocks the caller while the database work runs on the
 * default dispatcher.
 */
class TariffRepository : SensorDao {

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
