/*
 * Implements the same query contract by sending each call to the DAO that
 * AppServices.appStore.database provides. The calling thread blocks until that call returns, and
 * null results become an empty list or -1.
 */
package app.nordarex

import services.AppServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import logging.Logger

// Blocking wrapper that runs the database DAO calls on the default dispatcher.
class NordaRexDaoImpl : NordaRexDao {

    override fun getSince(from: Long): List<NordaRexEntry> {
        // A null from the database DAO becomes an empty ArrayList, so callers of this method get a
        // non-null list.
        return runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore.database.nordaRexDao().getSince(from)
            }
        } ?: ArrayList()
    }

    override fun deleteBefore(before: Long) {
        runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore.database.nordaRexDao().deleteBefore(before)
            }
        }
    }

    /**
     * When the database insert yields null, this returns -1 and logs the entry's time and type.
     */
    override fun insert(nordaRex: NordaRexEntry): Long {
        return runBlocking {
            withContext(Dispatchers.Default) {
                AppServices.appStore.database.nordaRexDao().insert(nordaRex)
            }
        } ?: (-1L).also {
            Logger.info(TAG, "Unable to insert NordaRexEntry: ${nordaRex.time} | ${nordaRex.type}")
        }
    }

    companion object {
        private const val TAG = "NordaRexDAO"
    }
}
