/*
 * Runs an endless background loop of Bluetooth sensor scan rounds, gated by flags in a shared
 * environment state machine, and connects to the sensor that a round reports. Each round waits out
 * any pending delay request and blocks until the environment allows scanning. It then starts a
 * timed scan through the ScanController and waits on this object's monitor until onScanComplete
 * records the result. The result may switch the active account before connecting, and a successful
 * connection goes to the SensorConnectionHandler. Notifications arriving through update() stop the
 * scan, queue delays, mark sensors for the compat list, or call notify() so that the current wait
 * wakes and re-checks its condition.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import app.bluetooth.delay.ScanDelayRequest;
import app.di.ServiceLocator;
import app.telemetry.UserAccount;

import de.weltalor.umd.R;
import de.weltalor.umd.accessory.sensor.SensorConnectionHandler;
import de.weltalor.umd.data.db.UmdDbQueries;
import de.weltalor.umd.layer.services.core.bluetooth.scan.delay.BluetoothScanDelayType;
import de.weltalor.umd.statehandler.EnvironmentStateEvent;

import services.AppServices;

import environment.EnvironmentStateHolder;
import environment.EnvironmentStateMachine;
import environment.EventMessage;

import sensor.SensorConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import logging.Logger;

public class BluetoothScanThread extends Thread implements ScanListener, Observer {
  private final ScanController scanController;
  private final SensorConnectionHandler sensorAccessory;
  /**
   * Holds MAC address strings that update() adds and handleScanResult() consumes on the scan
   * thread, which is why the list is synchronized.
   */
  private final List compatSensorList = Collections.synchronizedList(new ArrayList());
  /**
   * Set by update() on a delay request and cleared by applyScanDelay() after sleeping, or at once
   * when the delay type is unknown.
   */
  private boolean scanDelayed = false;
  private Context context;
  private EnvironmentStateHolder environmentState;
  /**
   * Pause between rounds and after a failed round, read from a string resource; a value
   * Long.valueOf cannot parse falls back to 5000 ms.
   */
  private long scanTimeoutMillis;
  private ScanDelayRequest scanDelayRequest;
  /**
   * Written by onScanComplete() and read after the round wait; reset to null before every
   * startScan() so a result from an earlier round is never reused.
   */
  private SensorScanResult lastScanResult;
  /**
   * Condition for the round wait in scanOnce(); cleared before each startScan() and set only under
   * the monitor in onScanComplete().
   */
  private boolean roundEnded;
  
  public BluetoothScanThread(SensorConnectionHandler sensorAccessory, Context context) {
    super();
    this.context = context;
    try {
      scanTimeoutMillis = Long.valueOf(context.getString(R.string.bluetooth_scan_timeout));
    } catch (Exception e) {
      Logger.warn("BluetoothScanThread", "Unable to parse bluetooth_scan_timeout. Using default value: 5000");
      scanTimeoutMillis = 5000;
    }
    environmentState = EnvironmentStateMachine.getInstance();
    this.sensorAccessory = sensorAccessory;
    this.scanController = new ScanController(this);

    // Passes scanning-inactive and sensor-disconnected as the starting events, then registers this
    // object for the listed events, which arrive in update().
    EnvironmentStateMachine.getInstance()
        .initialize(context, EnvironmentStateEvent.SENSOR_SCANNING_INACTIVE, EnvironmentStateEvent.SENSOR_DISCONNECTED);
    EnvironmentStateMachine.getInstance().register(this, EnvironmentStateEvent.DELAY_SENSOR_SCANNING,
        EnvironmentStateEvent.SENSOR_CONNECTED, EnvironmentStateEvent.SENSOR_DISCONNECTED,
        EnvironmentStateEvent.BLUETOOTH_ENABLED, EnvironmentStateEvent.BLUETOOTH_DISABLED, EnvironmentStateEvent.NATIONAL_POSITION,
        EnvironmentStateEvent.INTERNATIONAL_POSITION, EnvironmentStateEvent.PHONE_NUMBER_VALIDATED,
        EnvironmentStateEvent.PHONE_NUMBER_NOT_VALIDATED, EnvironmentStateEvent.AIRPLANE_MODE_ENABLED,
        EnvironmentStateEvent.AIRPLANE_MODE_DISABLED, EnvironmentStateEvent.APP_UPDATE_IS_REQUIRED,
        EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED, EnvironmentStateEvent.SIM_VALID, EnvironmentStateEvent.USER_CHANGED,
        EnvironmentStateEvent.START_SENSOR_SCANNING, EnvironmentStateEvent.STOP_SENSOR_SCANNING,
        EnvironmentStateEvent.SENSOR_ADD_TO_COMPAT_LIST);
  }

  private ScanConfig createScanConfig() {
    // scanOnce() logs the first argument as config.duration; the other three are database reads
    // taken fresh each round, so account or sensor changes show up in the next round.
    ScanConfig config = new ScanConfig(15000, UmdDbQueries.getUnlinkedActiveAccountSid(context),
        UmdDbQueries.getUserAccountMap(context), UmdDbQueries.getSensorMap(context));
    return config;
  }
  
  /**
   * Returns an open connection or null. The registration-initiated event is posted only for an
   * unregistered device and is matched by a not-initiated event when the connect fails; an
   * exception is only logged and also yields null.
   */
  private SensorConnection connectSensor(BluetoothDevice device, boolean isRegistered) {
    SensorConnection connection = null;
    try {
      if (!isRegistered) {
        environmentState.postEvent(context, EnvironmentStateEvent.SENSOR_REGISTRATION_INITIATED);
      }

      environmentState.postEvent(context, EnvironmentStateEvent.SENSOR_CONNECTION_ESTABLISHING);

      connection = new SensorConnection();
      connection.connect(false, device, context);

      if (connection.isConnected()) {
        return connection;
      }
      
      environmentState.postEvent(context, EnvironmentStateEvent.SENSOR_CONNECTION_NOT_ESTABLISHING);

      if (!isRegistered) {
        environmentState.postEvent(context, EnvironmentStateEvent.SENSOR_REGISTRATION_NOT_INITIATED);
      }
      
    } catch (Exception e) {
      Logger.error("BluetoothScanThread", "Failed to connect LE device: ", e);
    }
    return null;
  }
  
  /**
   * A null timeout waits until notify(); a number waits at most that many ms, and any notify()
   * from update() or onScanComplete() ends it early. Both return normally, so callers that need a
   * condition must loop.
   */
  private void pauseScan(Long timeout) throws InterruptedException {
    synchronized (this) {
      if (timeout != null) {
        Logger.debug("BluetoothScanThread", "Pausing the scan for " + timeout + "ms");
        wait(timeout);
      } else {
        Logger.debug("BluetoothScanThread", "Pausing the scan indefinitely.");
        wait();
      }
    }
  }
  
  /**
   * The Bluetooth class is logged only when device and class are both present. A MAC on the compat
   * list is removed here, so onAccessoryConnected gets true for only one connection after each
   * SENSOR_ADD_TO_COMPAT_LIST event.
   */
  private void handleScanResult(SensorConnection connection) {
    if (connection.getDevice() != null && connection.getDevice().getBluetoothClass() != null) {
      Logger.info("BluetoothScanThread",
          String.format("major: %s, device class: %s, general=%s",
              connection.getDevice().getBluetoothClass().getMajorDeviceClass(), 
              connection.getDevice().getBluetoothClass().getDeviceClass(), 
              connection.getDevice().getBluetoothClass().toString()));
    }

    String sensorMac = connection.getMacAddress();
    boolean isCompatible = compatSensorList.contains(sensorMac);
    if (isCompatible) {
      Logger.debug("BluetoothScanThread", "Sensor is on comapt list. Using static sensor data on next connect: " + sensorMac);
      compatSensorList.remove(sensorMac);
    }
    sensorAccessory.onAccessoryConnected(connection, isCompatible);
  }
  
  /**
   * Returns null without touching the scan when there is no result or scanning is disallowed. With
   * an account id, a successful switch shows a notification; a failed switch aborts only while
   * CURRENT_USER_IS_INACTIVE is set, otherwise the connect goes ahead under the current account.
   */
  private SensorConnection requestConnection(SensorScanResult scanResult) throws InterruptedException {
    SensorConnection connection = null;
    if (null == scanResult || isScanDisallowed()) {
      return connection;
    }
    
    try {
      Integer accountId = scanResult.getAccountId();
      if (accountId != null) {
        ServiceLocator locator = ServiceLocator.INSTANCE;
        boolean isAccountSwitched = locator.getAccountService().switchActiveAccount(context, accountId);
        if (isAccountSwitched) {
          UserAccount account = UmdDbQueries.getActiveUserAccount(context);
          String requestStringTemplate = context.getString(R.string.account_switched_header);
          String msg = context.getString(R.string.account_switched_sensor_connected);
          locator.getNotificationSender().showNotification(context, requestStringTemplate, String.format(msg, account.getSessionToken()));
        } else if (EnvironmentStateEvent.isSet(environmentState.getState(), EnvironmentStateEvent.CURRENT_USER_IS_INACTIVE)){
          return connection;
        }
      }

      // Waits up to 500 ms before connecting; a notify() from update() ends this wait sooner.
      synchronized (this) {
        wait(500);
      }
      
      BluetoothDevice device = scanResult.getDevice();

      if (device != null) {
        connection = connectSensor(device, scanResult.isRegistered());
      }
    } finally {
      if (AppServices.INSTANCE.settings().isStopScanAfterConnect()) {
        scanController.stopScan();
      }
    }

    return connection;
  }
  
  /**
   * Uses Thread.sleep rather than wait(), so notify() from update() cannot shorten the delay; only
   * an interrupt ends it early, and that exception reaches scanOnce(). Known types log a reason
   * and sleep getDelay() ms.
   */
  private void applyScanDelay() throws InterruptedException {
    // Read once, as update() may replace the request meanwhile.
    final ScanDelayRequest request = scanDelayRequest;
    if (scanDelayed && request != null) {
      String reason;
      switch (request.getDelayType()) {
      case PARALLEL_RUNNING_APPLICATION:
        reason = "Parallel running application";
        break;

      case INVALID_SENSOR_RETURN_CODE:
        reason = "Sensor return negative error code";
        break;

      case FIRST_GUEST_CONNECT_DENIED:
        reason = "First guest connect denied";
        break;

      default:
        Logger.error("BluetoothScanThread", "delayScanning(): unknown reason");
        scanDelayed = false;
        return;
      }
      Logger.info("BluetoothScanThread", String.format("Delaying scan for %s ms because: %s", request.getDelay(), reason));
      Thread.sleep(request.getDelay());
      scanDelayed = false;
    }

  }
  
  /**
   * Scanning is allowed only when all seven flags are set and the database holds at least one
   * sensor or one user account. Example: one sensor and zero accounts makes disallow false, so the
   * method returns false; zero and zero returns true.
   */
  private boolean isScanDisallowed() {
    Long state = environmentState.getState();
    if ((EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.NATIONAL_POSITION))
      && (EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SENSOR_DISCONNECTED))
      && (EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.AIRPLANE_MODE_DISABLED))
      && (EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.BLUETOOTH_ENABLED))
      && (EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.SIM_VALID))
      && (EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.APP_UPDATE_IS_NOT_REQUIRED))
        && (EnvironmentStateEvent.isSet(state, EnvironmentStateEvent.PHONE_NUMBER_VALIDATED))
        ) {


      Integer sensorCount = UmdDbQueries.countSensors(context);
      Integer userAccountCount = UmdDbQueries.countUserAccounts(context);
      boolean disallow = ((sensorCount == 0) && (userAccountCount == 0));
      if (disallow) {
        Logger.debug("BluetoothScanThread", "Scan is currently disallowed due to count of registered sensors and users without a registered sensor (== 0).");
        return true;
      }
      return false;
    }
    Logger.debug("BluetoothScanThread", "Scan is currently disallowed due to environment states.");
    return true;

  }
  
  /**
   * Each wake-up from update()'s default branch re-evaluates the conditions, which queries the
   * database again whenever all flags pass.
   */
  private void waitUntilScanAllowed() throws InterruptedException {
    synchronized (this) {
      while (isScanDisallowed()) {
        wait();
      }
    }
  }

  /**
   * One full round. Any exception, including an interrupt during the delay or a wait, is logged
   * and followed by the usual pause, so repeated failures do not turn run() into a busy loop.
   */
  private void scanOnce() {
    try {
      applyScanDelay();
      waitUntilScanAllowed();

      ScanConfig config = createScanConfig();
      environmentState.postEvent(context, EnvironmentStateEvent.SENSOR_SCANNING_ACTIVE);

      lastScanResult = null;
      roundEnded = false;
      scanController.startScan(config);
      Logger.debug("BluetoothScanThread", "Scanning for " + config.duration + "ms");
      // blocks until onScanComplete() has ended the round, also when it ended before this wait
      synchronized (this) {
        while (!roundEnded) {
          pauseScan(null);
        }
      }
      SensorConnection sensorConnection = requestConnection(lastScanResult);

      if (sensorConnection != null) {
        handleScanResult(sensorConnection);
      }
      // Any notify() from a state event ends this pause early, so the next round's checks can
      // start before scanTimeoutMillis has passed.
      pauseScan(scanTimeoutMillis);
    } catch (Exception e) {
      Logger.error("BluetoothScanThread", e.getMessage(), e);
      try {
        pauseScan(scanTimeoutMillis);
      } catch (Exception ee) {
        Logger.error("BluetoothScanThread", "Unable to pause BluetoothScanThread: " + ee.getMessage(), ee);
      }
    }
  }
  
  @Override
  public void onScanComplete(SensorScanResult result) {
    environmentState.postEvent(context, EnvironmentStateEvent.SENSOR_SCANNING_INACTIVE);
    lastScanResult = result;
    synchronized (this) {
      roundEnded = true;
      notify();
    }
  }
  
  /**
   * Wakes the scan thread from whichever wait it is in; each waiter then re-checks its own
   * condition or simply moves on.
   */
  private void wakeScanner() {
    synchronized (this) {
      notify();
    }
  }
  
  @Override
  public void run() {
    Logger.info("BluetoothScanThread", "bluetooth accessory detect started");
    
    while (true) {
      scanOnce();
    }
  }

  /**
   * Acts only on a Message whose obj is an EventMessage. Events that should halt scanning only
   * stop the controller. Events without their own case, such as BLUETOOTH_ENABLED or SIM_VALID,
   * fall to the default branch and wake the scan thread so it re-checks isScanDisallowed().
   */
  @Override
  public void update(Observable observable, Object object) {
    if (object == null) return;
    if (object instanceof Message) {
      Message message = (Message) object;
      if (message.obj == null) return;
      switch (((EventMessage) message.obj).getEvent()) {
      case AIRPLANE_MODE_ENABLED:
      case APP_UPDATE_IS_REQUIRED:
      case BLUETOOTH_DISABLED:
      case PHONE_NUMBER_NOT_VALIDATED:
      case INTERNATIONAL_POSITION:
        scanController.stopScan();
        break;
      case SENSOR_ADD_TO_COMPAT_LIST:
        // Reads the MAC from the message's "macAddress" bundle entry; the contains check keeps the
        // list free of duplicates.
        String sensorMac = message.getData().getString("macAddress");        
        if (!compatSensorList.contains(sensorMac)) {
          Logger.debug("BluetoothScanThread", "Adding sensor to compat list: " + sensorMac);
          compatSensorList.add(sensorMac);
        }
        break;  
      case STOP_SENSOR_SCANNING:
        scanController.stopScan();
        break;
      
      case DELAY_SENSOR_SCANNING:
        // A missing payload stores null, and applyScanDelay() then skips any delay even if
        // scanDelayed is still true. Otherwise the delay applies at the start of the next round,
        // not the current one.
        scanDelayRequest = (ScanDelayRequest) message.getData().getSerializable("scanDelayRequest");
        if (scanDelayRequest == null) {
          break;
        }
        scanDelayed = true;
        Logger.debug("BluetoothScanThread", "Received a scan delay request: " + scanDelayRequest.getDelay());
        // Compares delay types by getValue(); for a parallel running application, a currently
        // connected sensor is also disconnected at once.
        if (scanDelayRequest.getDelayType().getValue() == BluetoothScanDelayType.PARALLEL_RUNNING_APPLICATION.getValue()) {
          if (EnvironmentStateEvent.isSet(environmentState.getState(), EnvironmentStateEvent.SENSOR_CONNECTED)) {
            Logger.info("BluetoothScanThread",
                "Forced sensor disconnect due to an temporary disable event.");
            sensorAccessory.onForcedDisconnect();
          }
        }
        break;
      default:
        wakeScanner();
        break;
      }
    }
  }
}
