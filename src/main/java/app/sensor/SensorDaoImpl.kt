/*
 * Adapts the database's sensor DAO to a plain synchronous interface. Each method looks up
 * AppServices.appStore.database.sensorDao() inside runBlocking and withContext, then forwards its
 * arguments unchanged. The two find methods and insert turn a null result into
 * AccountDaoException. The other methods hand back the inner result as is. The class keeps no
 * state of its own, so the methods may be called in any order.
 */
package app.sensor

import exceptions.AccountDaoException
import services.AppServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Implements SensorDao on top of the application's database.
 *
 * Each call blocks the caller while the database work runs on the default dispatcher.
 */
class SensorDaoImpl : SensorDao {

    /**
     * Returns the matching sensor. If the inner lookup yields null, it throws AccountDaoException,
     * whose message names only the account SID.
     */
    override fun findByAccountSid(accountSID: Long): Sensor {
        return runBlocking {
            withContext(Dispatchers.Default) {
                // The sensor DAO is fetched from AppServices.appStore on every call and never
                // cached in this class.
                AppServices.appStore
                    .database
                    .sensorDao()
                    .findByAccountSid(accountSID)
            }
        } ?: throw AccountDaoException("SensorDAO: Unable to getByAccountSid with $accountSID")
    }

    /**
     * Passes back whatever Int the inner delete returns, without checking it, so a caller wanting
     * to know whether anything was removed must inspect that value itself.
     */
    override fun deleteByAccountSid(accountSID: Long): Int {
        return runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore
                    .database
                    .sensorDao()
                    .deleteByAccountSid(accountSID)
            }
        }
    }

    /**
     * Follows the same null-to-exception rule as findByAccountSid but matches on both keys. The
     * exception message carries the SID and the MAC address.
     */
    override fun findByAccountSidAndMacAddress(accountSID: Long, macAddress: String): Sensor {
        return runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore
                    .database
                    .sensorDao()
                    .findByAccountSidAndMacAddress(accountSID, macAddress)
            }
        } ?: throw AccountDaoException("SensorDAO: Unable to getByMacAddress with $accountSID and $macAddress")
    }

    /**
     * No null check here; the inner Boolean is returned directly.
     */
    override fun existsByAccountSid(accountSID: Long): Boolean {
        return runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore
                    .database
                    .sensorDao()
                    .existsByAccountSid(accountSID)
            }
        }
    }

    override fun existsByAccountSidAndMacAddress(accountSID: Long, macAddress: String): Boolean {
        return runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore
                    .database
                    .sensorDao()
                    .existsByAccountSidAndMacAddress(accountSID, macAddress)
            }
        }
    }

    /**
     * Returns the inner insert's Long. A null result becomes AccountDaoException naming the
     * sensor's MAC address.
     */
    override fun insert(sensor: Sensor): Long {
        return runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore
                    .database
                    .sensorDao()
                    .insert(sensor)
            }
        } ?: throw AccountDaoException("SensorDAO: Unable to insert with ${sensor.macAddress}")
    }

    /**
     * Blocks until the inner update finishes. Any exception it throws is rethrown by runBlocking
     * to the caller.
     */
    override fun update(sensor: Sensor) {
        runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore
                    .database
                    .sensorDao()
                    .update(sensor)
            }
        }
    }
}
