/*
 * Static lookups over the app database: most methods get the shared UmdDbAdapter for the context,
 * ask one of its sub-adapters (sensor, account, sensor action or emergency data) for a cursor,
 * turn the rows into value objects, lists, maps or counts, and close the cursor in a finally
 * block. Every method returns null for a null context without touching the database, and most log
 * a caught exception and return null rather than throwing; findSensor instead rethrows
 * DatabaseException. getUserAccountByStatus and getActiveUserAccount build on the other lookups
 * instead of querying directly.
 */
package de.weltalor.umd.data.db;

import android.content.Context;
import android.database.Cursor;

import de.weltalor.umd.util.UserAccountStatus;
import de.weltalor.umd.util.UserAccountType;
import de.weltalor.umd.vo.EmergencyEventDataVO;
import de.weltalor.umd.vo.SensorDataVO;
import de.weltalor.umd.vo.UserAccountDataVO;

import java.util.List;
import java.util.Map;

import services.AppServices;

import common.CursorMapper;

import exceptions.DatabaseException;

import logging.Logger;

import app.telemetry.SensorRecord;
import app.telemetry.UserAccount;

public class UmdDbQueries {

    /**
     * Returns the number of sensor rows, or null when the context is null or the query fails.
     */
    public static Integer countSensors(Context context) {

        Integer sensorCount = null;

        if (context != null) {

            try {

                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);

                Cursor cursor = umdDbAdapter.getSensorAdapter().getAllSensors();

                // The inner finally closes the cursor even when counting throws; the outer catch
                // then handles the exception.
                try {
                    sensorCount = cursor.getCount();
                } finally {

                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // An exception with a null message is swallowed without being logged.
                if (e.getMessage() != null)
                    Logger.error("UmdDbDataAccessHelper", e.getMessage(), e);
            }
        }

        return sensorCount;
    }

    /**
     * Only DatabaseException is caught here; any other exception propagates after the cursor is
     * closed.
     */
    public static List<UserAccount> getUserAccounts(Context context,
                                                    UserAccountType userAccountType) {

        Cursor cursor = null;
        List<UserAccount> result = null;

        if (context != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);

                cursor = umdDbAdapter.getAccountAdapter().queryByType(userAccountType);
                // Mapping happens before the finally block closes the cursor, so all rows are read
                // while it is open.
                result = UserAccountDataVO.fromCursor(cursor);
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * The statuses go to queryNotInStatuses; called with no arguments, the varargs array is empty
     * rather than null, so the query still runs.
     */
    public static List<UserAccount> getUserAccountsByStatus(Context context, UserAccountStatus... userAccountStatus) {

        Cursor cursor = null;
        List<UserAccount> result = null;

        if (context != null && userAccountStatus != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);

                cursor = umdDbAdapter.getAccountAdapter().queryNotInStatuses(userAccountStatus);
                result = UserAccountDataVO.fromCursor(cursor);
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a null context or a null or empty MAC without querying; when several rows
     * match, the first one mapped is returned.
     */
    public static final SensorRecord findSensor(final Context context, final String mac)
            throws DatabaseException {

        SensorRecord result = null;
        Cursor cursor = null;

        if (context != null && mac != null && !mac.isEmpty()) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);
                cursor = umdDbAdapter.getSensorAdapter().queryByMac(mac);
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
                // Unlike the other lookups, the error is rethrown after logging, so callers must
                // handle DatabaseException.
                throw de;
            }

            // A null cursor from the adapter gives a null result rather than an exception.
            if (cursor != null) {
                try {
                    List<SensorRecord> sensor = SensorDataVO.fromCursor(cursor);

                    if (sensor != null && sensor.size() >= 1) {
                        result = sensor.get(0);
                    }
                } catch (DatabaseException de) {
                    Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
                    throw de;
                } finally {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns the first sensor mapped for the account, or null when there is none or the query
     * fails.
     */
    public static SensorRecord getSensorForAccount(Context context, UserAccount userAccount) {
        Cursor cursor = null;
        SensorRecord result = null;

        if (context != null && userAccount != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);

                cursor = umdDbAdapter.getSensorAdapter().queryByAccount(userAccount);
                List<SensorRecord> sensor = SensorDataVO.fromCursor(cursor);

                if (sensor != null && sensor.size() >= 1) {
                    result = sensor.get(0);
                }
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns the first account mapped for the id, or null when none matches.
     */
    public static UserAccount getUserAccountById(Context context, int id) {

        Cursor cursor = null;
        UserAccount result = null;

        if (context != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);

                cursor = umdDbAdapter.getAccountAdapter().queryById(id);
                List<UserAccount> userList = UserAccountDataVO
                        .fromCursor(cursor);

                if (userList != null && userList.size() >= 1) {
                    result = userList.get(0);
                }
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Main-user accounts are searched first and guest accounts only when no main account has the
     * status, so a main account wins over a guest with the same status.
     */
    public static UserAccount getUserAccountByStatus(Context context,
                                                     UserAccountStatus userAccountStatus) {

        UserAccount activeUser = null;

        if (context != null) {
            try {
                List<UserAccount> userAccounts = getUserAccounts(context,
                        UserAccountType.MAIN_USER);
                activeUser = UserAccountDataVO.findByStatus(userAccounts,
                        userAccountStatus);

                if (activeUser == null) {
                    List<UserAccount> guestAccounts = getUserAccounts(
                            context, UserAccountType.GUEST);
                    activeUser = UserAccountDataVO.findByStatus(guestAccounts,
                            userAccountStatus);
                }
            } catch (Exception e) {
                Logger.error("UmdDbDataAccessHelper", e.getMessage(), e);
            }
        }

        return activeUser;
    }

    /**
     * Counts the rows of queryMainAndGuestActive; null when the context is null or the query
     * fails.
     */
    public static Integer countUserAccounts(Context context) {

        Cursor cursor = null;
        Integer numberOfUsers = null;

        if (context != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);
                cursor = umdDbAdapter.getAccountAdapter().queryMainAndGuestActive();

                numberOfUsers = cursor.getCount();
            } catch (Exception e) {
                Logger.error("UmdDbDataAccessHelper", e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return numberOfUsers;
    }

    /**
     * Returns null for a null or empty MAC address, or when the adapter gives no cursor.
     */
    public static List getSensorActionsByMac(Context context, String macAddress) {

        Cursor cursor = null;
        List entryList = null;

        if (context != null && macAddress != null && !macAddress.isEmpty()) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);
                // Only DatabaseException is caught; other exceptions propagate after the cursor is
                // closed.
                cursor = umdDbAdapter.getSensorActionAdapter().queryByMac(macAddress);

                if (cursor != null) {
                    entryList = CursorMapper.mapEntries(cursor);
                }
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return entryList;
    }

    /**
     * Reads the Sid column of the first row only; for rows with Sid 12 and then 15 it returns 12,
     * and with no rows it returns null.
     */
    public static Integer getUnlinkedActiveAccountSid(Context context) {

        Integer systemId = null;
        Cursor cursor = null;

        if (context != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);
                cursor = umdDbAdapter.getAccountAdapter().queryUnlinkedActive();

                if (cursor.moveToNext()) {
                    systemId = cursor.getInt(cursor.getColumnIndex("Sid"));
                }
            } catch (Exception e) {
                // A failure anywhere in the query or the column read is logged and yields null.
                Logger.error("UmdDbDataAccessHelper", e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return systemId;
    }

    /**
     * accountId is passed to the query unchecked; a null context is the only guard here.
     */
    public static UserAccount getUserAccountByAccountId(Context context, String accountId) {

        Cursor cursor = null;
        UserAccount result = null;

        if (context != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);

                cursor = umdDbAdapter.getAccountAdapter().queryByAccountId(accountId);
                List<UserAccount> userList = UserAccountDataVO
                        .fromCursor(cursor);

                if (userList != null && userList.size() >= 1) {
                    result = userList.get(0);
                }
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Builds an Integer-keyed map from the rows of queryUnlinked; any exception gives null.
     */
    public static Map<Integer, Object> getUserAccountMap(Context context) {

        Map<Integer, Object> userAccountMap = null;
        Cursor cursor = null;

        if (context != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);
                cursor = umdDbAdapter.getAccountAdapter().queryUnlinked();

                userAccountMap = UserAccountDataVO.toMap(cursor);
            } catch (Exception e) {
                Logger.error("UmdDbDataAccessHelper", e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return userAccountMap;
    }

    /**
     * The cursor is declared inside the context check, so nothing needs closing when the context
     * is null.
     */
    public static List<EmergencyEventDataVO> getEmergencyEvents(
            Context context) {

        List<EmergencyEventDataVO> eventList = null;

        if (context != null) {
            Cursor cursor = null;
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);

                cursor = umdDbAdapter.getEmergencyDataAdapter().queryEmergencyData();
                eventList = EmergencyEventDataVO.fromCursor(cursor);
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
            } finally {
                if (cursor != null) {
                    // A failure to close is logged instead of thrown, so a list that was already
                    // built is still returned.
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Logger.error("UmdDbDataAccessHelper", e.getMessage(), e);
                    }
                }
            }
        }

        return eventList;
    }

    /**
     * Maps every row of queryNotDeactivated; only DatabaseException is caught.
     */
    public static List<UserAccount> getAllUserAccounts(Context context) {

        Cursor cursor = null;
        List<UserAccount> result = null;

        if (context != null) {
            try {
                UmdDbAdapter umdDbAdapter = UmdDbAdapter.getInstance(context);

                cursor = umdDbAdapter.getAccountAdapter().queryNotDeactivated();
                result = UserAccountDataVO.fromCursor(cursor);
            } catch (DatabaseException de) {
                Logger.error("UmdDbDataAccessHelper", de.getMessage(), de);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Builds a String-keyed map over all sensors; the inner finally closes the cursor before the
     * outer catch logs any failure.
     */
    public static Map<String, Object> getSensorMap(final Context context) {

        Map<String, Object> userSensorMap = null;

        if (context != null) {
            try {
                UmdDbAdapter dbAdapter = UmdDbAdapter.getInstance(context);

                Cursor cursor = dbAdapter.getSensorAdapter().getAllSensors();
                try {
                    userSensorMap = SensorDataVO.toMap(cursor);
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                if (e.getMessage() != null)
                    Logger.error("UmdDbDataAccessHelper", e.getMessage(), e);
            }
        }

        return userSensorMap;
    }

    /**
     * Takes the active account's id from the app store and looks it up through getUserAccountById,
     * so it returns null whenever that lookup does.
     */
    public static UserAccount getActiveUserAccount(Context context) {
        UserAccount userAccount = null;

        if (context != null) {

            final AppServices services = AppServices.INSTANCE;
            // The stored id is cast to int before the lookup.
            final int activeUserId = (int) services.getAppStore().getAccountSid();

            userAccount = UmdDbQueries.getUserAccountById(context, activeUserId);
        }
        return userAccount;
    }
}
