/*
 * Holds one application-wide instance of each service, typed as its interface, so callers depend
 * on the interface and not on the concrete class. As a Kotlin object, it initializes every
 * property together on first access.
 */
package app.di

import accountservice.AccountService
import accountservice.AccountServiceImpl
import dialog.DialogHelper
import dialog.DialogHelperImpl
import app.functiontest.FunctionTestController
import app.functiontest.FunctionTestHandler
import app.notification.DefaultNotificationSender
import app.notification.NotificationSender
import sensor.SimChangeCheck
import sensor.SimChangeCheckImpl
import sensor.process.SensorProcessListener
import sensor.process.SensorProcessService
import app.startup.ProcessLauncher
import app.startup.ProcessLauncherImpl
import app.support.NordaRexManager
import app.support.NordaRexMailer

/**
 * The first read of any property runs all eight constructors, so a constructor that throws makes
 * every property here unreachable.
 */
object ServiceLocator {

    val notificationSender: NotificationSender = DefaultNotificationSender()
    val accountService: AccountService = AccountServiceImpl()
    val functionTestHandler: FunctionTestHandler = FunctionTestController()
    val sensorProcessListener: SensorProcessListener = SensorProcessService()
    val dialogHelper: DialogHelper = DialogHelperImpl()
    val simChangeCheck: SimChangeCheck = SimChangeCheckImpl()
    val nordaRexManager: NordaRexManager = NordaRexMailer()
    val processLauncher: ProcessLauncher = ProcessLauncherImpl()
}
