package app.di

import accountservice.AccountService
import accountservice.AccountServiceImpl
import dialog.DialogHelper
import dialog.DialogHelperImpl
import app.functiontest.FunctionTestController
import app.functiontest.FunctionTestHandler
import app.notification.DefaultNotificationSender
import app.notification.NotificationSender
import sensor.SensorSource
import sensor.SensorSourceImpl
import sensor.process.SensorProcessListener
import sensor.process.SensorProcessService
import app.startup.ProcessLauncher
import app.startup.ProcessLauncherImpl
import app.support.NordaRexManager
import app.support.NordaRexMailer

/**
 * Each property is created once, on first access of this object, and is shared by every caller for
 * the life of the process.
 */
object ServiceLocator {

    val bleScanner: NotificationSender = DefaultNotificationSender()
    val notifier: AccountService = AccountServiceImpl()
    val functionTestHandler: FunctionTestHandler = FunctionTestController()
    val deviceStore: SensorProcessListener = SensorProcessService()
    val pushClient: DialogHelper = DialogHelperImpl()
    val sensorSource: SensorSource = SensorSourceImpl()
    val callTracker: NordaRexManager = NordaRexMailer()
    val smsSource: ProcessLauncher = ProcessLauncherImpl()
}
